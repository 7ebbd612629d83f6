package lgm.chronograph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import lgm.chronograph.activity.DataActivity;
import lgm.chronograph.activity.ScanActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.Config;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Db;
import lgm.chronograph.service.SppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app under Robolectric as Android would, and drives it as a user would. */
public class App {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: the app's statics back at their start values. */
    public static void newProcess() throws Exception {
        Field db = Db.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) ((Db) db.get(null)).close();
        db.set(null, null);
        Config.language = Config.standard = Config.temperature = Config.firing_rate = 0;
        SppService.mAdapter = null;
        SppService.mSocket = null;
        SppService.mAddress = "";
        SppService.mState = SppService.STATE_DISCONNECTED;
        ScanActivity.mAddress = "";
        DataActivity.mID = 0;
    }

    /** The SppService that bindService hands out. */
    public static SppService service;

    /** Lets bindService reach onServiceConnected with the real SppService's binder. */
    public static void registerSppService() {
        service = Robolectric.setupService(SppService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SppService.class), service.onBind(new Intent(app(), SppService.class)));
    }

    /** The chronograph's batch frame of 30 shots, without its last field (r-.. or 3e). */
    public static final String BATCH = "u01-052.9/u02-059.9/u03-042.9/u04-052.9/u05-252.9/u06-052.1/u07-052.9/u08-052.9/"
            + "u09-052.9/u10-052.9/u11-052.6/u12-252.9/u13-052.9/u14-052.9/u15-052.9/u16-047.9/u17-052.9/u18-052.9/"
            + "u19-057.9/u20-052.9/u21-052.9/u22-052.9/u23-052.9/u24-092.9/u25-052.9/u26-052.9/u27-052.9/u28-072.9/"
            + "u29-058.5/u30-089.3/*t32s29/v-069.5/";

    /** Starts the launcher activity. */
    @SuppressWarnings("unchecked")
    public static ActivityController<TestActivity> launch() throws Exception {
        registerSppService();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (ActivityController<TestActivity>) Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Starts the launcher activity; a batch ending in 3e arrives as SppService broadcasts it, and is saved. */
    public static ActivityController<TestActivity> start() throws Exception {
        ActivityController<TestActivity> controller = launch();
        app().sendBroadcast(new Intent(SppService.ACTION_DATA_CHANGED).putExtra("DATA", BATCH + "3e/"));
        waitFor(() -> DataList.get(app(), 0).save > 0);
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for posts from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog: BUTTON_POSITIVE, BUTTON_NEGATIVE, or a view id. */
    public static void clickDialog(int which) {
        Dialog dialog = dialog();
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which) : dialog.findViewById(which);
        button.performClick();
        idle();
    }

    /** The view of the page of the given class, as the pager shows it. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + page);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void enableBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }
}
