/*
 * Robolectric tests of app start. Launching TestActivity runs the Bluetooth connect flow and shows
 * the working test stored in row 0 without saving it. Page one is checked right after launch;
 * pages two and three are checked after the pager is moved to each and the main looper idled.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.page;
import static lgm.chronograph.App.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;

import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.fragment.Test1Fragment;
import lgm.chronograph.fragment.Test2Fragment;
import lgm.chronograph.fragment.Test3Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void newProcess() throws Exception {
        App.newProcess();
    }

    @Test
    public void launcherStartsBindsSppServiceAndShowsRowZero() throws Exception {
        // One shot is stored in row 0 before launch, so the screen must show 61.2 and a total of
        // 1.
        Speed.update0(app(), 1, 20f, 50f, 61.2f);
        TestActivity activity = App.launch().get();
        // bound: the connect flow ran, and asks to turn Bluetooth on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // row 0 as it was stored, on page 1; nothing is fed or saved by the start
        App.idle();
        assertEquals("61.2", text(activity, R.id.txt_speed01));
        assertEquals("1", text(activity, R.id.txt_total));
        assertEquals(0, DataList.getCount(app()));
        assertEquals(DataList.get(activity, 0).test_time, text(page(activity, Test1Fragment.class), R.id.txt_test_time));
    }

    @Test
    public void swipingShowsPagesTwoAndThreeFromRowZero() throws Exception {
        TestActivity activity = App.start().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page two's speed stays blank until the pager is moved to that page.
        assertEquals("", text(page(activity, Test2Fragment.class), R.id.txt_speed01));
        pager.setCurrentItem(1);
        App.idle();
        assertEquals("52.9", text(page(activity, Test2Fragment.class), R.id.txt_speed01));
        assertEquals("3e", text(page(activity, Test2Fragment.class), R.id.txt_speed));
        pager.setCurrentItem(2);
        App.idle();
        // Page three shows row 0's test time, the same value page one shows.
        assertEquals(DataList.get(activity, 0).test_time, text(page(activity, Test3Fragment.class), R.id.txt_test_time));
    }
}
