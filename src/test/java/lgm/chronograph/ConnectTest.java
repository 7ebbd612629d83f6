/*
 * Tests the Bluetooth path through TestActivity, ScanActivity and SppService under Robolectric:
 * the enable prompt, scanning and connecting, frames fed in through the shadow socket's input
 * stream, overlapping connections, and refusals. Each test first resets the app's statics, and
 * most start through startConnected with a stored address and Bluetooth on. Bytes written to the
 * socket are read by a reader thread and handed to the main looper, so checks wait with waitFor
 * until their effect shows.
 */
package lgm.chronograph;

import static lgm.chronograph.App.app;
import static lgm.chronograph.App.text;
import static lgm.chronograph.App.toast;
import static lgm.chronograph.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lgm.chronograph.activity.ScanActivity;
import lgm.chronograph.activity.TestActivity;
import lgm.chronograph.db.DataList;
import lgm.chronograph.db.Speed;
import lgm.chronograph.service.SppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * The remote device's address, used both as the stored last address and as the paired device
     * that the scan screen lists.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Before
    public void newProcess() throws Exception {
        App.newProcess();
    }

    /**
     * Gives the drawable resource the view's background was created from, which tells ble from
     * ble_disabled.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Started again with the address stored: the connect flow offers it, Connect connects. */
    private static TestActivity startConnected() throws Exception {
        // The address is stored under last_address in the setting preferences before start, and
        // Bluetooth is on, so the connect flow offers this address instead of opening the scan
        // screen.
        app().getSharedPreferences("setting", 0).edit().putString("last_address", ADDRESS).commit();
        App.enableBluetooth();
        TestActivity activity = App.start().get();
        // Accepting starts the connection on another thread, hence the wait for the success toast.
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app().getString(R.string.connect_success).equals(toast()));
        return activity;
    }

    private static void send(String frame, java.util.concurrent.Callable<Boolean> handled) throws Exception {
        // The feeder writes into the shadow socket's input stream, so the reader thread gets the
        // bytes as if the device had sent them.
        OutputStream device = shadowOf(SppService.mSocket).getInputStreamFeeder();
        // ISO-8859-1 turns each character into exactly one byte.
        device.write(frame.getBytes("ISO-8859-1"));
        device.flush();
        waitFor(handled);
    }

    @Test
    public void bluetoothOffAsksToEnableAndDecliningClosesTheScreen() throws Exception {
        // Without enableBluetooth the adapter is off, so start asks the user to enable it.
        TestActivity activity = App.start().get();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Declining the enable request finishes the test screen.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectsThroughTheScanScreen() throws Exception {
        App.enableBluetooth();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Chronograph");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        TestActivity activity = App.start().get();

        // no last address: the scan screen lists the paired device; a tap picks it
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Turning location off before the scan screen is built makes it warn that discovery finds
        // nothing.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ScanActivity scanActivity = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // Idling lets bindService reach onServiceConnected, which lists the paired device and
        // starts discovery.
        App.idle();
        assertEquals(app().getString(R.string.gps_disabled), toast());
        // a device that discovery finds
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        App.idle();
        ListView list = scanActivity.getListView();
        assertEquals("Chronograph\n" + ADDRESS, list.getAdapter().getItem(0));
        // The found device has no name, so its row reads null before the address.
        assertEquals("null\n66:77:88:99:AA:BB", list.getAdapter().getItem(1));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        shadowOf(list).performItemClick(0);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(scanActivity.isFinishing());
        assertEquals(2, shadowOf(scanActivity).getResultCode());

        // Result code 2 counts as a pick, and the test screen then connects to the picked address
        // and stores it.
        shadowOf(activity).receiveResult(scan.intent, 2, null);
        assertTrue(App.dialog().isShowing());
        waitFor(() -> app().getString(R.string.connect_success).equals(toast()));
        assertEquals(ADDRESS, app().getSharedPreferences("setting", 0).getString("last_address", ""));
        assertEquals(R.drawable.ble, background(activity, R.id.btn_connect));
        assertEquals(0, Speed.getTrueCount(activity, 0));
        // After connecting, row 0 holds no speeds and is unsaved, although start had left it
        // saved.
        assertEquals(0, DataList.get(activity, 0).save);

        // connected: the button offers to disconnect
        OutputStream feeder = shadowOf(SppService.mSocket).getInputStreamFeeder();
        App.click(activity, R.id.btn_connect);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SppService.STATE_DISCONNECTED, SppService.mState);
        // Ending the stream lets the reader thread finish, and its end brings the disconnected
        // toast.
        feeder.close();
        waitFor(() -> app().getString(R.string.disconnected).equals(toast()));
    }

    @Test
    public void framesFromTheDeviceReachRowZeroAndTheScreen() throws Exception {
        TestActivity activity = startConnected();

        // a chunk that starts no frame is dropped, and the frames after it are read
        send("\r\n", () -> SppService.mSocket.getInputStream().available() == 0);
        send("*t32s70/u01-052.9/", () -> Speed.get(app(), 0, 1).speed == 52.9f);
        send("*t32s70/u02-059.9/", () -> Speed.get(app(), 0, 2).speed == 59.9f);
        send("2e/", () -> DataList.get(app(), 0).err == 1);
        assertEquals("52.9", text(activity, R.id.txt_speed01));
        assertEquals("59.9", text(activity, R.id.txt_speed02));
        // The average of 52.9 and 59.9 is 112.8 / 2 = 56.4.
        assertEquals("56.4", text(activity, R.id.txt_avg));
        // The total counts the two speeds and the error, which gives 3.
        assertEquals("3", text(activity, R.id.txt_total));
        assertEquals("1", text(activity, R.id.txt_err));
        assertEquals("2e", text(activity, R.id.txt_speed));

        // a batch fills all 30 and is saved
        send(App.BATCH + "r-30.0/", () -> DataList.get(app(), 0).save > 0);
        assertEquals("89.3", text(activity, R.id.txt_speed30));
        assertEquals("30.0", text(activity, R.id.txt_rps));
        // save holds the id of the saved copy of row 0, and that copy has all 30 speeds.
        assertEquals(30, DataList.get(app(), DataList.get(app(), 0).save).total);

        // the device goes away: the stream ends
        shadowOf(SppService.mSocket).getInputStreamFeeder().close();
        waitFor(() -> app().getString(R.string.disconnected).equals(toast()));
        // With the stream ended, the button falls back to ble_disabled.
        assertEquals(R.drawable.ble_disabled, background(activity, R.id.btn_connect));
    }

    /**
     * Collects every live ReadThread in the JVM, including any left behind by earlier tests.
     */
    private static Set<Thread> readers() {
        Set<Thread> readers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SppService.ReadThread) readers.add(thread);
        }
        return readers;
    }

    @Test
    public void anEarlierConnectionEndingLeavesTheNewOneConnected() throws Exception {
        // Taken first, so that only the readers started by this test are joined later.
        Set<Thread> earlier = readers();
        TestActivity activity = startConnected();
        Set<Thread> first = readers();
        first.removeAll(earlier);
        OutputStream firstDevice = shadowOf(SppService.mSocket).getInputStreamFeeder();
        // disconnect, and connect again while the first reader still waits
        App.click(activity, R.id.btn_connect);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowBluetoothDevice.reset(); // Robolectric's devices share one socket: a new one
        // The new socket means that closing the first device's stream cannot end the second
        // connection's stream.
        App.click(activity, R.id.btn_connect);
        App.clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> SppService.mState == SppService.STATE_CONNECTED);
        BluetoothSocket second = SppService.mSocket;

        firstDevice.close();
        // Waits up to ten seconds for each first reader to run its ending path.
        for (Thread reader : first) reader.join(10000);
        App.idle();
        // The first reader's end leaves the state, the socket and the last toast of the second
        // connection as they were.
        assertEquals(SppService.STATE_CONNECTED, SppService.mState);
        assertSame(second, SppService.mSocket);
        assertEquals(app().getString(R.string.connect_success), toast());
        // The second socket still delivers frames.
        send("*t32s70/u01-052.9/", () -> Speed.get(app(), 0, 1).speed == 52.9f);
    }

    @Test
    public void malformedFrameAndFailedConnectAreRefused() throws Exception {
        TestActivity activity = startConnected();
        send("*t32s70/u01-052.9/", () -> Speed.get(app(), 0, 1).speed == 52.9f);
        // The whole frame is refused, and its text follows data_error in the toast.
        send("*t32s70/u99-0/", () -> toast().startsWith(app().getString(R.string.data_error)));
        assertEquals(app().getString(R.string.data_error) + ":*t32s70/u99-0/", toast());
        // Only the first speed is stored, and row 0's speed stays 52.9.
        assertEquals(1, Speed.getTrueCount(app(), 0));
        assertEquals(52.9f, DataList.get(app(), 0).speed, 0f);
        assertEquals("1", text(activity, R.id.txt_total));
        shadowOf(SppService.mSocket).getInputStreamFeeder().close();
        // mSocket becomes null once the reader sees the stream end, so the next connect makes a
        // new socket.
        waitFor(() -> SppService.mSocket == null);

        // the socket's connect throws: the connect-fails toast, and ble_disabled
        App.click(activity, R.id.btn_connect);
        // Holding the service's monitor keeps the connect thread from calling connect until the
        // exception has been set on the new socket it made.
        synchronized (App.service) { // holds the connect thread until its socket fails
            App.clickDialog(DialogInterface.BUTTON_POSITIVE);
            shadowOf(SppService.mSocket).setConnectException(new IOException("refused"));
        }
        waitFor(() -> app().getString(R.string.connect_fails).equals(toast()));
        assertEquals(R.drawable.ble_disabled, background(activity, R.id.btn_connect));
        // After the failure the connect dialog is closed and the state is back to disconnected.
        assertFalse(App.dialog().isShowing());
        assertEquals(SppService.STATE_DISCONNECTED, SppService.mState);
    }
}
