/*
 * Robolectric tests for the saved-test screens: the list of saved tests, the three-page detail
 * screen with its chart, and the note and bullet dialogs. Each test seeds the database directly
 * through DataList, Speed and Bullet. It then builds ListActivity or DataActivity and reads back
 * views and adapter rows. DataActivity takes its test from the static DataActivity.mID, so a test
 * either sets that field before building the activity or lets a list click set it. The assertions
 * on row positions rely on the list showing the newest saved test first.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.page;
import static lgm.chronograph.App.text;
import static lgm.chronograph.App.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.activity.ListActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.Bullet;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.fragment.Data1Fragment;
import lgm.chronograph.fragment.Data2Fragment;
import lgm.chronograph.fragment.Data3Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Before
    public void newProcess() throws Exception {
        App.newProcess();
    }

    /** Saves a test of one shot with this note, as the Test screen does. */
    private static int save(String note, float speed) {
        // Clearing row 0 first leaves only this one shot in the working test. No bullet is set, so
        // rows built from these saves end with an empty bullet name.
        DataList.clear0(app());
        Speed.update0(app(), 1, 20f, 50f, speed);
        DataList.updateNote(app(), 0, note);
        // Returns the id of the new saved test, which the callers use to open or check it later.
        return DataList.save0(app());
    }

    private static ListView list(ListActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Joins id, note and bullet name with single spaces, so a test with no bullet reads like "7
     * second " with a trailing space.
     */
    private static String row(ListActivity activity, int position) {
        DataList dl = (DataList) list(activity).getAdapter().getItem(position);
        return dl.id + " " + dl.note + " " + dl.bullet_name;
    }

    @Test
    public void listsSavedTestsAndOpensOneOnThreePages() throws Exception {
        TestActivity test = App.start().get();
        // Row 0 after App.start has a save field that points at an already saved test. The list
        // then holds that test plus the one saved on the next line, two rows in all.
        int batch = DataList.get(app(), 0).save;
        int second = save("second", 300f);
        App.click(test, R.id.btn_data);
        Intent intent = shadowOf(test).getNextStartedActivity();
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals(2, list(activity).getCount());
        // Row 0 is the test saved last, because the list puts the newest first.
        assertEquals(second + " second ", row(activity, 0));
        assertEquals(DataList.get(app(), second).test_time, text(list(activity).getChildAt(0), android.R.id.text1));
        // With no bullet set, the second line of a row is the note followed by two spaces.
        assertEquals("second  ", text(list(activity).getChildAt(0), android.R.id.text2));

        // Position 1 is the older test, the one row 0's save field names. The click stores its id
        // in DataActivity.mID before starting the detail screen.
        shadowOf(list(activity)).performItemClick(1);
        assertEquals(batch, DataActivity.mID);
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Page one shows that batch's figures: shot 1 at 52.9, a total of 30 shots and a deviation
        // of 51.0.
        assertEquals("52.9", text(data, R.id.txt_speed01));
        assertEquals("30", text(data, R.id.txt_total));
        assertEquals("51.0", text(data, R.id.txt_stdev));
        ViewPager pager = (ViewPager) data.findViewById(R.id.pager);
        // Moving the pager and idling the main looper lets the page's fragment lay out before its
        // text is read.
        pager.setCurrentItem(1);
        App.idle();
        assertEquals("89.3", text(page(data, Data2Fragment.class), R.id.txt_speed30));
        pager.setCurrentItem(2);
        App.idle();
        assertEquals(DataList.get(app(), batch).test_time, text(page(data, Data3Fragment.class), R.id.txt_test_time));
    }

    @Test
    public void chartPlotsEachShotAtItsLabel() throws Exception {
        // Shots sit only at positions 1 and 30, far apart, so each circle can be matched to its
        // own label.
        DataList.clear0(app());
        Speed.update0(app(), 1, 20f, 50f, 300f);
        Speed.update0(app(), 30, 20f, 50f, 306f);
        DataActivity.mID = DataList.save0(app());
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();
        ((ViewPager) data.findViewById(R.id.pager)).setCurrentItem(2);
        App.idle();
        View chart = page(data, Data3Fragment.class).findViewById(R.id.vchart);
        // Drawing into a bitmap of the chart's own size lets the shadow canvas record every circle
        // and text call.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        Map<String, Float> labels = new HashMap<>();
        // Maps each drawn label to its x. If a label is drawn twice, the later x wins.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) labels.put(drawn.getDrawnTextEvent(i).text, drawn.getDrawnTextEvent(i).x);
        // Exactly one circle is drawn per stored shot; the other positions draw none.
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        assertEquals(labels.get("1"), drawn.getDrawnCircle(0).centerX, 0.01f);
        assertEquals(labels.get("30"), drawn.getDrawnCircle(1).centerX, 0.01f);
    }

    @Test
    public void standardOneShowsTheEnergiesInFtLbs() throws Exception {
        // The static is set before the activity is built, so the page reads it on creation. With 1
        // the energies come out in imperial units.
        Config.standard = 1;
        DataActivity.mID = save("first", 300f);
        // A 0.5 g pellet of 4.5 mm at 300 m/s carries ½·0.0005·300² = 22.5 J, or 16.6 ft·lbf. Over
        // the 0.159 cm² cross-section that is 141.5 J/cm², shown as 673.2 ft·lbf/in².
        DataList.updateBullet(app(), DataActivity.mID, "JSB", 4.5f, 0.5f);
        View page = page(Robolectric.buildActivity(DataActivity.class).setup().get(), Data1Fragment.class);
        assertEquals("16.6", text(page.findViewById(R.id.kinetic_energy0), R.id.txt_value)); // 22.5 J
        assertEquals("673.2", text(page.findViewById(R.id.kinetic_energy1), R.id.txt_value)); // 141.5 J/cm2
    }

    @Test
    public void editsTheNoteAndBulletOfASavedTest() throws Exception {
        int id = save("first", 300f);
        int bullet = Bullet.insert(app(), "JSB", 4.52f, 0.547f);
        // The list is started before the edits, so pausing and resuming it later shows whether it
        // picks up the changed note and bullet.
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
        DataActivity.mID = id;
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().get();

        App.click(page(data, Data1Fragment.class), R.id.txt_note);
        EditText note = (EditText) App.dialog().findViewById(R.id.edit_note);
        assertEquals("first", note.getText().toString());
        // A note of only a space is refused like an empty one: a toast appears and the dialog
        // stays open.
        note.setText(" ");
        App.clickDialog(R.id.btn_ok);
        assertEquals(app().getString(R.string.toast_input_note), toast());
        assertTrue(App.dialog().isShowing());
        note.setText("windy");
        App.clickDialog(R.id.btn_ok);
        assertEquals("windy", DataList.get(app(), id).note);
        assertEquals("windy", text(page(data, Data1Fragment.class), R.id.txt_note));

        App.click(page(data, Data1Fragment.class), R.id.txt_bullet);
        // Confirming before any bullet is chosen is refused with a toast.
        App.clickDialog(R.id.btn_ok);
        assertEquals(app().getString(R.string.toast_bullet_select), toast());
        // Position 1 is the bullet inserted above. Choosing it writes its name and caliber to the
        // test and records it as the last selected bullet.
        shadowOf((ListView) App.dialog().findViewById(R.id.bullet)).performItemClick(1);
        App.clickDialog(R.id.btn_ok);
        assertEquals("JSB", DataList.get(app(), id).bullet_name);
        // The caliber shows in mm because the standard is still the default 0.
        assertEquals("4.52mm", text(data, R.id.txt_bullet_caliber));
        assertEquals(bullet, Bullet.getLastSelected(app()).id);

        // back on the list: the new note shows
        list.pause().resume();
        assertEquals(id + " windy JSB", row(list.get(), 0));
    }

    @Test
    public void longPressDeletesASavedTest() throws Exception {
        int first = save("first", 300f);
        int second = save("second", 310f);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Child 1 is the older test, "first". Cancelling the delete dialog leaves both rows.
        list(activity).getChildAt(1).performLongClick();
        App.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list(activity).getCount());

        list(activity).getChildAt(1).performLongClick();
        // Confirming removes the saved test together with its shots: the missing row reads back
        // with id 0 and no Speed rows are left for it.
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.delete_success), toast());
        assertEquals(1, list(activity).getCount());
        assertEquals(second + " second ", row(activity, 0));
        assertEquals(0, DataList.get(app(), first).id);
        assertEquals(0, Speed.getCount(app(), first));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // In a fresh process these saves get ids 1 to 25, so the top row reads 25.
        for (int i = 1; i <= 25; i++) save("test " + i, 300f);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        ListView list = list(activity);
        // Only the first 20 rows are loaded at start.
        assertEquals(20, list.getCount());
        assertEquals("25 test 25 ", row(activity, 0));
        // Selecting 19, the last loaded row, loads the next page. That brings in the remaining 5
        // rows, ending with the oldest test.
        list.setSelection(19);
        App.idle();
        assertEquals(25, list.getCount());
        assertEquals("1 test 1 ", row(activity, 24));
    }
}
