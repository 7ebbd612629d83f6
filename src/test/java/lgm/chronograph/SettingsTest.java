/*
 * Robolectric tests for the settings screen, where four SwitchViews choose language, unit
 * standard, temperature and firing-rate display and Save asks for confirmation. Confirming stores
 * the choices and restarts TestActivity with FLAG_ACTIVITY_CLEAR_TOP. A later App.newProcess and
 * restart then show the stored choices in force on the Test and Settings screens. Cancelling
 * leaves Config.standard and the stored keys at 0.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import lgm.chronograph.activity.SettingActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.Config;
import lgm.chronograph.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void newProcess() throws Exception {
        App.newProcess();
    }

    /**
     * Clears the Test screen's record of started activities, so a later getNextStartedActivity
     * sees only what starts afterwards.
     */
    private static SettingActivity openSettings(TestActivity test) {
        App.click(test, R.id.btn_setting);
        Intent intent = shadowOf(test).getNextStartedActivity();
        shadowOf(test).clearNextStartedActivities();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Index 0 is each switch's default. Index 1 flips all four at once before Save opens the
     * confirm dialog.
     */
    private static void switchAll(SettingActivity settings, int index) {
        for (int id : new int[]{R.id.switch_language, R.id.switch_standard, R.id.switch_temperature, R.id.switch_firing_rate}) {
            ((SwitchView) settings.findViewById(id)).setIndex(index);
        }
        App.click(settings, R.id.btn_save);
    }

    @Test
    public void savedSettingsAreInForceAfterANewStart() throws Exception {
        TestActivity test = App.start().get();
        // The default language index 0 gives the Chinese strings.
        assertEquals("测试", test.getString(R.string.test));
        SettingActivity settings = openSettings(test);
        assertEquals("口径(mm)", text(settings, R.id.txt_caliber));
        switchAll(settings, 1);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // After a new process and restart, the English strings, fps, °F and per-minute rate show
        // the stored settings are read at start.
        App.newProcess();
        test = App.start().get();
        assertEquals("Test", test.getString(R.string.test));
        assertEquals("fps", text(test, R.id.txt_unit));
        assertEquals("Rate(/min)", text(test, R.id.txt_name_rps));
        assertTrue(text(test, R.id.txt_t).endsWith("°F"));
        // 52.9 m/s × 3.2808 ft/m ≈ 173.5 fps.
        assertEquals("173.5", text(test, R.id.txt_speed01)); // 52.9 m/s
        settings = openSettings(test);
        assertEquals(1, ((SwitchView) settings.findViewById(R.id.switch_standard)).getIndex());
        assertEquals("Caliber(inch)", text(settings, R.id.txt_caliber));
    }

    @Test
    public void cancelKeepsTheOldSettings() throws Exception {
        TestActivity test = App.start().get();
        SettingActivity settings = openSettings(test);
        switchAll(settings, 1);
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button discards the switch positions: standard stays 0, the stored keys
        // stay "0" and no screen is started.
        assertEquals(0, Config.standard);
        assertEquals("0", Config.get(app(), "language"));
        assertEquals("0", Config.get(app(), "firing_rate"));
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }
}
