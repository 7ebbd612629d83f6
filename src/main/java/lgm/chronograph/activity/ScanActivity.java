/*
 * Builds a device list from two sources: the paired devices, once the bound SppService connects,
 * and ACTION_FOUND broadcasts during the discovery it then starts. addresses and the adapter's
 * rows grow together, so a row's position indexes its address. The caller reads the static
 * mAddress after result code 2.
 */
package lgm.chronograph.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lgm.chronograph.R;
import lgm.chronograph.service.SppService;
import lgm.chronograph.unit.Common;

/**
 * Lists the paired devices and the ones discovery finds. A tap leaves the device's address in
 * mAddress and returns result code 2; leaving with back picks nothing ("").
 */
public class ScanActivity extends android.app.ListActivity {
    public static String mAddress = "";

    private SppService mSppService;
    private ArrayAdapter<String> adapter;
    private List<String> addresses = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every start, so a screen left with back reports no device even after an earlier
        // pick.
        mAddress = "";
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        // Discovery finds nothing while location is off.
        if (!Common.isGpsEnable(this)) {
            Toast.makeText(this, getString(R.string.gps_disabled), Toast.LENGTH_LONG).show();
        }
        registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bindService(new Intent(this, SppService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSppService is null until onServiceConnected runs, so a screen closed before that skips
        // cancelDiscovery.
        if (mSppService != null) mSppService.cancelDiscovery();
        unbindService(mServiceConnection);
        unregisterReceiver(mFoundReceiver);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        mSppService.cancelDiscovery();
        mAddress = addresses.get(position);
        // Result code 2 tells the caller a device was picked; the address itself travels in
        // mAddress, not in an intent.
        setResult(2);
        finish();
    }

    private void addDevice(BluetoothDevice device) {
        // A device that is both paired and found keeps a single row, and repeated ACTION_FOUND
        // broadcasts add nothing.
        if (addresses.contains(device.getAddress())) return;
        addresses.add(device.getAddress());
        // A device without a name gives a null getName, which string concatenation shows as
        // "null".
        adapter.add(device.getName() + "\n" + device.getAddress());
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mSppService = ((SppService.LocalBinder) service).getService();
            // Paired devices are listed before discovery starts, so they head the list.
            for (BluetoothDevice device : mSppService.getPairedDevices()) {
                addDevice(device);
            }
            mSppService.startDiscovery();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mSppService = null;
        }
    };

    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };
}
