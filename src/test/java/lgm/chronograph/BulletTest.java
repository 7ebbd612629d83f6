/*
 * Drives the bullet table under Robolectric in three cases: adding, editing and deleting on
 * SettingActivity with its input checks; picking a bullet for the working test on TestActivity;
 * and showing inch and gr under standard 1 while the database keeps mm and g. The helpers fill and
 * read the latest dialog and render table rows through the list's adapter.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.text;
import static lgm.chronograph.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import lgm.chronograph.activity.SettingActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.Bullet;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BulletTest {

    @Before
    public void newProcess() throws Exception {
        // Statics such as Config.standard and the database instance live on between tests in one
        // JVM, so each test starts from their start values.
        App.newProcess();
    }

    /**
     * The same dialog is filled again after a refused entry, because an invalid value leaves it
     * open.
     */
    private static void fill(String name, String caliber, String weight) {
        Dialog dialog = App.dialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_caliber)).setText(caliber);
        ((EditText) dialog.findViewById(R.id.edit_weight)).setText(weight);
        App.clickDialog(R.id.btn_ok);
    }

    private static String row(SettingActivity activity, int position) {
        // Row 0 of the table's adapter is the head, so bullet n sits at n + 1. Rendering with null
        // views builds a fresh row.
        View row = ((ListView) activity.findViewById(R.id.bullet)).getAdapter().getView(position + 1, null, null);
        return text(row, R.id.txt_name) + " " + text(row, R.id.txt_caliber) + " " + text(row, R.id.txt_weight);
    }

    private static String field(int id) {
        return ((EditText) App.dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void addsEditsAndDeletesBulletsOnTheSettingsScreen() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView table = (ListView) activity.findViewById(R.id.bullet);
        App.click(activity, R.id.btn_edit);
        assertEquals(app().getString(R.string.please_choose_data), toast());
        App.click(activity, R.id.btn_delete);
        assertEquals(app().getString(R.string.please_choose_data), toast());

        App.click(activity, R.id.btn_add);
        // An empty caliber is refused before any number is parsed.
        fill("JSB", "", "0.547");
        assertEquals(app().getString(R.string.please_input_all), toast());
        fill("JSB", "4.52", "abc");
        assertEquals(app().getString(R.string.not_valid_number), toast());
        // Zero is refused just like text, as not a valid number.
        fill("JSB", "0", "0.547");
        assertEquals(app().getString(R.string.not_valid_number), toast());
        fill("JSB", "4.52", "0.547");
        assertEquals(app().getString(R.string.add_success), toast());
        // The weight is shown with one decimal, so 0.547 becomes 0.5, and the caliber with two.
        assertEquals("JSB 4.52 0.5", row(activity, 0));

        // Position 1 is the first bullet, below the head.
        shadowOf(table).performItemClick(1);
        App.click(activity, R.id.btn_edit);
        assertEquals("4.52", field(R.id.edit_caliber));
        fill("H&N", "5.5", "1.1");
        assertEquals(app().getString(R.string.edit_success), toast());
        assertEquals("H&N 5.50 1.1", row(activity, 0));

        App.click(activity, R.id.btn_delete);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.delete_success), toast());
        assertEquals(1, table.getCount()); // the head alone
        assertEquals(0, Bullet.getCount(app()));
        App.click(activity, R.id.btn_edit);
        // The selection is dropped along with the deleted bullet, so edit asks for a choice again.
        assertEquals(app().getString(R.string.please_choose_data), toast());
    }

    @Test
    public void picksTheBulletOfTheWorkingTest() throws Exception {
        // Inserted before start, so the bullet dialog lists it.
        Bullet.insert(app(), "JSB", 4.52f, 0.547f);
        TestActivity activity = App.start().get();
        App.click(activity, R.id.ib_bullet_down);
        // OK with no row chosen is refused, and the dialog stays open.
        App.clickDialog(R.id.btn_ok);
        assertEquals(app().getString(R.string.toast_bullet_select), toast());
        assertTrue(App.dialog().isShowing());
        shadowOf((ListView) App.dialog().findViewById(R.id.bullet)).performItemClick(1);
        App.clickDialog(R.id.btn_ok);
        assertEquals("JSB", text(activity, R.id.txt_bullet));
        // Under standard 0 the test screen shows mm and g, with the same decimals as the table.
        assertEquals("4.52mm", text(activity, R.id.txt_bullet_caliber));
        assertEquals("0.5g", text(activity, R.id.txt_bullet_weight));

        // it is the bullet of the next cleared test
        App.click(activity, R.id.btn_del);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Row 0 is the working test; after clearing, it carries the chosen bullet's name.
        assertEquals("JSB", DataList.get(app(), 0).bullet_name);
        assertEquals("JSB", text(activity, R.id.txt_bullet));
    }

    @Test
    public void standardOneShowsInchAndGrAndStoresMmAndG() throws Exception {
        // Set before the screen is built, so its head and dialogs already use inch and gr.
        Config.standard = 1;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(app().getString(R.string.bullet_head_cc2), text(activity, R.id.txt_caliber));
        App.click(activity, R.id.btn_add);
        assertEquals(app().getString(R.string.inch), text(App.dialog().getWindow().getDecorView(), R.id.txt_mm));
        assertEquals(app().getString(R.string.gr), text(App.dialog().getWindow().getDecorView(), R.id.txt_g));
        // 0.25 inch times 25.4 gives 6.35 mm, and 15.43235 gr is about 1 g; these are the values
        // stored.
        fill("JSB", "0.25", "15.43235");
        Bullet bullet = Bullet.getList(app()).get(0);
        assertEquals(6.35f, bullet.caliber, 0.001f);
        assertEquals(1f, bullet.weight, 0.001f);
        // The table converts back for display: 0.25 with two decimals, 15.4 with one.
        assertEquals("JSB 0.25 15.4", row(activity, 0));

        shadowOf((ListView) activity.findViewById(R.id.bullet)).performItemClick(1);
        App.click(activity, R.id.btn_edit);
        // The edit dialog converts the stored mm and g back, so the typed values return within
        // float error.
        assertEquals(0.25f, Float.parseFloat(field(R.id.edit_caliber)), 0.001f);
        assertEquals(15.43235f, Float.parseFloat(field(R.id.edit_weight)), 0.001f);
    }
}
