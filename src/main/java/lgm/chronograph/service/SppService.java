/*
 * Manages one Bluetooth RFCOMM connection and turns its incoming bytes into text messages
 * broadcast to the app. Callers bind through LocalBinder, call init to fetch the adapter, then
 * call connect with a device address. connect closes any earlier socket, opens a new one and
 * starts ConnectThread, which blocks on the connection and then hands off to ReadThread.
 * ReadThread joins chunks into complete messages and broadcasts each one, while failures are
 * announced as ACTION_CONNECT_FAILS or ACTION_DISCONNECTED. Adapter, socket, address and state are
 * static, so every instance and other classes share them.
 */
package lgm.chronograph.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class SppService extends Service {

    private static final String TAG = "SppService";
    /**
     * Actions sent with sendBroadcast; ACTION_DATA_CHANGED carries the complete message as the
     * "DATA" string extra.
     */
    public static final String ACTION_CONNECTED = "lgm.spp.ACTION_CONNECTED";
    public static final String ACTION_DISCONNECTED = "lgm.spp.ACTION_DISCONNECTED";
    public static final String ACTION_CONNECT_FAILS = "lgm.spp.ACTION_CONNECT_FAILS";
    public static final String ACTION_DATA_CHANGED = "lgm.spp.ACTION_DATA_CHANGED";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Set by init and kept afterwards; the methods other than init and isEnabled assume it is
     * non-null.
     */
    public static BluetoothAdapter mAdapter = null;
    public static BluetoothSocket mSocket = null;
    public static String mAddress = "";
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord for every connection.
     */
    public static String mUUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Holds one of the STATE_ constants and is written here only through setState.
     */
    public static int mState = STATE_DISCONNECTED;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Address of the attempt in progress. ReadThread copies it to mAddress once the socket is
     * connected, so getAddress returns an empty string until then.
     */
    private String mAddressTemp = "";

    public SppService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Closing the socket also makes a running ReadThread's blocking read fail, so that thread
        // exits and broadcasts ACTION_DISCONNECTED.
        close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public SppService getService() {
            return SppService.this;
        }
    }

    /**
     * Returns false when the device has no Bluetooth adapter. After one success, later calls
     * return true without querying again.
     */
    public boolean init() {
        if (mAdapter == null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter == null)
                return false;  // not support
        }
        return true;  // support
    }

    public boolean isEnabled() {
        // Returns false both before a successful init and when Bluetooth is switched off.
        return mAdapter == null ? false : mAdapter.isEnabled();
    }

    public boolean isPaired(String address) {
        // Does an exact, case-sensitive string match against each bonded device's address.
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    public Set<BluetoothDevice> getPairedDevices() {
        return mAdapter.getBondedDevices();
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Reads and writes of mState both go through the service's own monitor.
     */
    public int getState() {
        synchronized (this) {
            return mState;
        }
    }

    private void setState(int state) {
        synchronized (this) {
            mState = state;
        }
    }

    public void startDiscovery() {
        try {
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            // A discovery already running is cancelled first, so this call begins a fresh scan;
            // failures are only printed.
            mAdapter.startDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelDiscovery() {
        try {
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the socket is created and ConnectThread is started. Whether the link
     * actually comes up is reported later by ACTION_CONNECTED or ACTION_CONNECT_FAILS.
     */
    public boolean connect(String address) {
        boolean ret = false;
        try {
            mAddressTemp = address;
            // Closes any previous socket and resets address and state before the new socket
            // replaces it in mSocket.
            close();
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }
            // An invalid address makes getRemoteDevice throw, and the catch below turns that into
            // a false return.
            BluetoothDevice device = mAdapter.getRemoteDevice(mAddressTemp);
            if (device != null) {
                Log.i(TAG, "connect: 设备名：" + device.getName());
                mSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(mUUID));
                ConnectThread connectThread = new ConnectThread();
                connectThread.start();
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Can be called when nothing is open; it then only resets the address and sets the state to
     * disconnected.
     */
    public void close() {
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            mAddress = "";
            setState(STATE_DISCONNECTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                // State stays CONNECTING while connect() blocks. On failure, close resets it to
                // DISCONNECTED before ACTION_CONNECT_FAILS is sent.
                setState(STATE_CONNECTING);
                mSocket.connect();
                // Reading moves to its own thread, so this thread ends as soon as the connection
                // is up.
                ReadThread readThread = new ReadThread();
                readThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                close();
                sendBroadcast(new Intent(ACTION_CONNECT_FAILS));
            }
            Log.i(TAG, "run: 连接线程退出");
        }
    }

    public class ReadThread extends Thread {
        private static final int BUFFER_SIZE = 64;
        // The socket of this connection. A later connect puts a new one in mSocket.
        private final BluetoothSocket mReadSocket = mSocket;

        @Override
        public void run() {
            // The address, the CONNECTED state and the broadcast are set only here, after the
            // socket has connected.
            mAddress = mAddressTemp;
            setState(STATE_CONNECTED);
            sendBroadcast(new Intent(ACTION_CONNECTED));
            byte[] buff = new byte[BUFFER_SIZE];
            int readByteSize;
            String str;
            String msg = "";
            try {
                while (true) {
                    readByteSize = mReadSocket.getInputStream().read(buff);
                    // ISO-8859-1 maps each byte to one char, so cutting the string to readByteSize
                    // keeps exactly the bytes just read. The decode covers all 64 bytes, including
                    // leftovers from the previous read, before the cut.
                    str = new String(buff, "ISO-8859-1");
                    if (readByteSize < BUFFER_SIZE)
                        str = str.substring(0, readByteSize);
                    if (str.length() == 0)
                        continue;

                    // Accumulate chunks until a complete message ending in "/" has arrived
                    msg += str;
                    // The first char picks the message type. "*" needs a "u" and a trailing "/",
                    // "1" or "2" needs only a trailing "/", and "u" also needs an "r" or "3e".
                    // Each complete message is broadcast whole, then the buffer is reset. Any other
                    // first char resets it too.
                    if (msg.startsWith("*")) {
                        // str was just appended and is non-empty, so its trailing "/" is also
                        // msg's. For example, chunks "*12" then "u/" give "*12u/", which is sent,
                        // while a "*" message without "u" keeps collecting chunks.
                        if (msg.contains("u") && str.endsWith("/")) {
                            Intent intent = new Intent(ACTION_DATA_CHANGED);
                            intent.putExtra("DATA", msg);
                            sendBroadcast(intent);
                            msg = "";
                        }
                    } else if (msg.startsWith("1") || msg.startsWith("2")) {
                        // For example, chunks "12" and "3/" are sent together as "123/".
                        if (msg.endsWith("/")) {
                            Intent intent = new Intent(ACTION_DATA_CHANGED);
                            intent.putExtra("DATA", msg);
                            sendBroadcast(intent);
                            msg = "";
                        }
                    } else if (msg.startsWith("u")) {
                        // For example, "u3e/" is sent, while "u12/" has neither "r" nor "3e" and
                        // keeps collecting chunks.
                        if ((msg.contains("r") || msg.contains("3e")) && msg.endsWith("/")) {
                            Intent intent = new Intent(ACTION_DATA_CHANGED);
                            intent.putExtra("DATA", msg);
                            sendBroadcast(intent);
                            msg = "";
                        }
                    } else {
                        // No message starts so: drop the buffer and wait for the next one.
                        msg = "";
                    }
                }
            } catch (Exception e) {
                // A read failure closes the connection and reports ACTION_DISCONNECTED, unless a
                // later connect has already put a new socket in its place.
                e.printStackTrace();
                if (mSocket == mReadSocket) close();
                if (mSocket == null) sendBroadcast(new Intent(ACTION_DISCONNECTED));
            }
            Log.i(TAG, "run: 读取线程退出");
        }
    }

}
