/*
 * Robolectric tests of the Test screen's buttons and timer. Delete clears the working test in row
 * 0, and Save goes through a fixed order of refusals before storing it as a new saved test. The
 * note dialog refuses an empty note, and the keep-screen-on flag times out. Each bottom bar opens
 * the other screens. Most tests begin with App.start, which leaves 30 shots in row 0 already
 * marked as saved, and results are read back from DataList and Speed.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.text;
import static lgm.chronograph.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.EditText;

import java.time.Duration;

import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.activity.ListActivity;
import lgm.chronograph.activity.SettingActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.fragment.Test1Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Before
    public void newProcess() throws Exception {
        App.newProcess();
    }

    /**
     * Clicks Save and checks the toast it shows. Used for the refusals, which show a toast and
     * store nothing.
     */
    private static void saveClick(TestActivity activity, int toast) {
        App.click(activity, R.id.btn_save);
        assertEquals(app().getString(toast), toast());
    }

    private static boolean screenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String opened(Activity activity, int button) {
        App.click(activity, button);
        // Returns the class name of the activity the click started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void deleteClearsTheWorkingTestOnConfirm() throws Exception {
        TestActivity activity = App.start().get();
        App.click(activity, R.id.btn_del);
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps all 30 shots.
        assertEquals(30, Speed.getTrueCount(app(), 0));

        App.click(activity, R.id.btn_del);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.clear_success), toast());
        // Confirming empties the shots but keeps the 30 slots: getTrueCount drops to 0 while
        // getCount stays 30. Row 0 is no longer marked saved and its display goes blank.
        assertEquals(0, Speed.getTrueCount(app(), 0));
        assertEquals(30, Speed.getCount(app(), 0));
        assertEquals(0, DataList.get(app(), 0).save);
        assertEquals("", text(activity, R.id.txt_speed01));
    }

    @Test
    public void saveChecksEachRefusalInTurnThenSaves() throws Exception {
        TestActivity activity = App.start().get();
        // Row 0 from App.start is already saved, which is the first refusal.
        saveClick(activity, R.string.toast_saved);
        App.click(activity, R.id.btn_del);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // With no shots left, the refusal is now an empty test.
        saveClick(activity, R.string.toast_test_empty);
        Speed.update0(app(), 1, 20f, 50f, 300f);
        Speed.update0(app(), 2, 20f, 50f, 310f);
        saveClick(activity, R.string.toast_note_empty);
        DataList.updateNote(app(), 0, "windy");
        // Refusals come in this order: already saved, no shots, no note, no bullet. A bullet with
        // weight 0 is still refused.
        saveClick(activity, R.string.toast_bullet_empty);
        DataList.updateBullet(app(), 0, "JSB", 4.52f, 0f);
        saveClick(activity, R.string.toast_bullet_empty);
        DataList.updateBullet(app(), 0, "JSB", 4.52f, 0.547f);

        int before = DataList.getMaxID(app());
        App.click(activity, R.id.btn_save);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.save_success), toast());
        DataList saved = DataList.get(app(), DataList.getMaxID(app()));
        assertEquals(before + 1, saved.id);
        assertEquals("windy", saved.note);
        assertEquals(2, saved.total);
        // avg is (300 + 310) / 2 = 305, and total counts the two shots.
        assertEquals(305f, saved.avg, 0.001f);
        // After saving, row 0 is emptied of shots and note, ready for a new test.
        assertEquals(0, Speed.getTrueCount(app(), 0));
        assertEquals("", DataList.get(app(), 0).note);
    }

    @Test
    public void noteIsEditedAndAnEmptyOneRefused() throws Exception {
        TestActivity activity = App.start().get();
        App.click(App.page(activity, Test1Fragment.class), R.id.txt_note);
        EditText note = (EditText) App.dialog().findViewById(R.id.edit_note);
        // An empty note is refused and the dialog stays open for another try.
        note.setText("");
        App.clickDialog(R.id.btn_ok);
        assertEquals(app().getString(R.string.toast_input_note), toast());
        assertTrue(App.dialog().isShowing());
        note.setText("windy");
        App.clickDialog(R.id.btn_ok);
        assertEquals("windy", DataList.get(app(), 0).note);
        assertEquals("windy", text(App.page(activity, Test1Fragment.class), R.id.txt_note));
    }

    @Test
    public void screenStaysOnForFiveMinutesAfterResume() throws Exception {
        ActivityController<TestActivity> controller = App.start();
        TestActivity activity = controller.get();
        assertTrue(screenOn(activity));
        // After 4 idle minutes on the main looper the flag is still set; one more minute clears
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(screenOn(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(false, screenOn(activity));
        // Resuming sets the flag again, and pausing clears it at once.
        controller.pause().resume();
        assertTrue(screenOn(activity));
        controller.pause();
        assertEquals(false, screenOn(activity));
    }

    @Test
    public void bottomBarsOpenTheScreens() throws Exception {
        TestActivity test = App.start().get();
        assertEquals(ListActivity.class.getName(), opened(test, R.id.btn_data));
        assertEquals(SettingActivity.class.getName(), opened(test, R.id.btn_setting));
        // Each screen is built fresh, and opened() reads the intent its button started.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(TestActivity.class.getName(), opened(setting, R.id.btn_test));
        assertEquals(ListActivity.class.getName(), opened(setting, R.id.btn_data));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        assertEquals(TestActivity.class.getName(), opened(list, R.id.btn_test));
        assertEquals(SettingActivity.class.getName(), opened(list, R.id.btn_setting));
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        assertEquals(ListActivity.class.getName(), opened(data, R.id.btn_data));
    }
}
