package com.aldatro.iiot.hardware;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth for the printer and the scale: the bonded devices' names and an RFCOMM (serial port
 * profile) socket to the bonded device of a given name.
 */
public class BTHelper {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BTHelper instance;
    private Activity activity;
    private BluetoothSocket socket;

    private BTHelper() {
    }

    // One helper for the app; the activity is the latest caller's, used for the enable request.
    public static BTHelper getInstance(Activity activity) {
        if (instance == null)
            instance = new BTHelper();
        instance.activity = activity;
        return instance;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager bluetoothManager = activity.getSystemService(BluetoothManager.class);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    // The answer comes back to the activity's onActivityResult with request code 50.
    public void showEnableDialog() {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 50);
    }

    public ArrayList<String> getPairedDeviceNames() {
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : getAdapter().getBondedDevices()) {
            names.add(device.getName());
        }
        return names;
    }

    /**
     * Opens an RFCOMM socket to the bonded device with this name. The socket stays open until
     * close() or until the caller closes it.
     */
    public BluetoothSocket connect(String deviceName) throws IOException {
        BluetoothAdapter adapter = getAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (deviceName.equals(device.getName())) {
                adapter.cancelDiscovery();
                BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                newSocket.connect();
                socket = newSocket;
                return newSocket;
            }
        }
        throw new IOException("Paired device " + deviceName + " not found");
    }

    public void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }
}
