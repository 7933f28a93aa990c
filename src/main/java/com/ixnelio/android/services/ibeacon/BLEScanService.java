/*
 * Runs a Bluetooth LE scan for as long as the service lives and logs each result it sees, with the
 * sender's address and signal strength. startServiceConditionally starts the service only when an
 * adapter exists and is enabled. onStartCommand then starts the scan once and keeps the scanner in
 * mScanner, so later start commands do not start a second scan. onDestroy stops the scan with the
 * same callback instance that started it.
 */
package com.ixnelio.android.services.ibeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.allerio.android.utils.Log;

/**
 * Scans for the event's beacons with the device's Bluetooth (here the host's) while it runs.
 */
public class BLEScanService extends Service {

    /**
     * Null until a scan has started; once set, the scan running under mCallback must be stopped in
     * onDestroy.
     */
    private BluetoothLeScanner mScanner;

    /**
     * One instance is shared by startScan and stopScan, because stopScan identifies the scan by
     * its callback, so it must not be recreated.
     */
    private final ScanCallback mCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Only logs; results are neither stored nor passed on.
            Log.debug("^ BLE: beacon " + result.getDevice().getAddress() + " rssi " + result.getRssi());
        }
    };

    /**
     * Null when the system gives no BluetoothManager or the manager has no adapter, so callers
     * check for null before use.
     */
    private static BluetoothAdapter adapter(Context context) {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Starts the scan service when the device has Bluetooth and it is on.
     */
    public static void startServiceConditionally(Context context) {
        final BluetoothAdapter adapter = adapter(context);
        if (adapter != null && adapter.isEnabled()) {
            context.startService(new Intent(context, BLEScanService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final BluetoothAdapter adapter = adapter(this);
        // The mScanner check stops a second startScan when the running service receives more start
        // commands.
        if (mScanner == null && adapter != null) {
            // getBluetoothLeScanner gives null when Bluetooth is off; no scan starts then, and
            // mScanner stays null so a later start command can try again.
            mScanner = adapter.getBluetoothLeScanner();
            if (mScanner != null) {
                mScanner.startScan(mCallback);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onStartCommand and so restarts the scan.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mScanner != null) {
            mScanner.stopScan(mCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
