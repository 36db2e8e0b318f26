/*
 * Android settings screen for choosing how the weighing scale connects (internal serial port,
 * Bluetooth, Wi-Fi or VCP), picking a device, saving the choice and test-reading live weights.
 * onCreate builds the helpers, binds the views and attaches the listeners before setupViews
 * restores the saved connection type. Checking the matching radio button then reaches the group
 * listener, which calls displayDevices to fill the device list. Saving writes to both the static
 * AppData fields and MySharedPrefs under per-connection keys. A test read hands the typed device
 * to ScaleJunction, whose scaleInterface callbacks update the status views, while a receiver
 * active between onResume and onPause refreshes the lists on Bluetooth and USB events.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.exception.ExceptionHandler;
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.VCPHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.interfaces.ScaleInterface;
import com.aldatro.iiot.interfaces.ScaleJunction;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class WeighingScaleSettingsActivity extends AppCompatActivity {

    BTHelper btHelper;
    WifiHelper wifiHelper;

    TextView connectionStatus, receivedData, deviceListHeader;
    ProgressBar loadingProgressbar;

    /**
     * selectedScale holds the visible label of the checked radio button, and every switch below
     * compares it to literal labels, so the default must be one of them; tag is only used as the
     * log tag in onData.
     */
    String selectedScale = "Internal Port", tag = getClass().getSimpleName(), device, port;
    RadioGroup connectionGroup;
    RadioButton connectionInternal, connectionBluetooth, connectionWifi, connectionVcp, selectedConnection;

    EditText deviceName;
    EditText portNumber;
    Button saveButton, readButton;
    ListView devicesListView;
    ArrayList<String> deviceNames;
    ArrayAdapter<String> devicesAdapter;
    MySharedPrefs sharedPrefs;

    ScaleJunction scaleJunction;
    VCPHelper vcpHelper;

    SoundUtils soundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weighing_scale_settings);
        // This replaces the default handler for every thread in the process, not just this screen,
        // and routes crashes to an ExceptionHandler bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                new ExceptionHandler(WeighingScaleSettingsActivity.this).uncaughtException(t, e);
            }
        });
        // Order matters: views must be found before listeners are attached, and listeners must
        // exist before setupViews checks a radio button, or the restored choice would never
        // trigger displayDevices.
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        sharedPrefs = new MySharedPrefs(this);
        btHelper = BTHelper.getInstance(WeighingScaleSettingsActivity.this);
        wifiHelper = WifiHelper.getInstance(WeighingScaleSettingsActivity.this);
        scaleJunction = ScaleJunction.getInstance(WeighingScaleSettingsActivity.this);
        vcpHelper = VCPHelper.getInstance(WeighingScaleSettingsActivity.this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Weighing Scale Settings");

        connectionGroup = findViewById(R.id.connectionGroup);
        connectionInternal = findViewById(R.id.connectionInternal);
        connectionBluetooth = findViewById(R.id.connectionBluetooth);
        connectionWifi = findViewById(R.id.connectionWifi);
        connectionVcp = findViewById(R.id.connectionVcp);
        deviceListHeader = findViewById(R.id.deviceListHeader);
        loadingProgressbar = findViewById(R.id.loadingProgressBar);
        deviceName = findViewById(R.id.deviceName);
        portNumber = findViewById(R.id.portNumber);
        saveButton = findViewById(R.id.saveButton);
        readButton = findViewById(R.id.readButton);
        devicesListView = findViewById(R.id.devicesListView);
        connectionStatus = findViewById(R.id.connectionStatus);
        receivedData = findViewById(R.id.receivedData);
    }

    private void listeners() {
        connectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The label text becomes the key for every switch, so a layout label that differs
                // from "Internal Port", "Bluetooth", "Wi-Fi" or "VCP" leaves the index at -1 and
                // no list is loaded.
                selectedConnection = findViewById(checkedId);
                selectedScale = selectedConnection.getText().toString();
                displayDevices();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                saveTask();
            }
        });
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                readTask();
            }
        });
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (devicesAdapter != null) {
                    // For an ArrayAdapter the row id equals its position, so casting id to int
                    // picks the tapped row; the null check covers taps before any list has been
                    // loaded.
                    String item = devicesAdapter.getItem((int) id);
                    deviceName.setText(item);
                }
            }
        });
    }

    private void setupViews() {
        selectedScale = sharedPrefs.getString("defaultScaleConnection", "Internal Port");
        // An unknown saved value leaves the index at -1, so no button gets checked and no list
        // loads until the user picks one.
        int connection = -1;
        switch (selectedScale) {
            case "Internal Port":
                connection = 0;
                break;
            case "Bluetooth":
                connection = 1;
                break;
            case "Wi-Fi":
                connection = 2;
                break;
            case "VCP":
                connection = 3;
                break;
        }
        switch (connection) {
            case 0:
                connectionInternal.setChecked(true);
                break;
            case 1:
                connectionBluetooth.setChecked(true);
                break;
            case 2:
                connectionWifi.setChecked(true);
                break;
            case 3:
                connectionVcp.setChecked(true);
                break;
        }
        // A connection kind already used by the printer is disabled for the scale, so the two
        // never share one Bluetooth or Wi-Fi link.
        if (AppData.defaultPrinterConnection.equalsIgnoreCase("Bluetooth")) {
            connectionBluetooth.setEnabled(false);
        } else if (AppData.defaultPrinterConnection.equalsIgnoreCase("Wi-Fi")) {
            connectionWifi.setEnabled(false);
        }
        // Any scale connection left open when the screen opens is closed, so the first test read
        // starts from a closed link.
        scaleJunction.closeScale();
    }

    private void saveTask() {
        // Device and port are read from the fields, not from the list, so a typed value is saved
        // as is; an empty field is saved as an empty string.
        device = deviceName.getText().toString().trim();
        port = portNumber.getText().toString().trim();
        // The connection type is stored before the switch, so it is saved even when no
        // per-connection branch below matches.
        AppData.defaultScaleConnection = selectedScale;
        sharedPrefs.putString("defaultScaleConnection", AppData.defaultScaleConnection);
        int connection = -1;
        // Indices here are local to this method and differ from the other two switches: "USB" is 3
        // and "VCP" is 4 here, while the others map "VCP" to 3, so an edit to one mapping does not
        // carry over to the others.
        switch (selectedScale) {
            case "Internal Port":
                connection = 0;
                break;
            case "Bluetooth":
                connection = 1;
                break;
            case "Wi-Fi":
                connection = 2;
                break;
            case "USB":
                connection = 3;
                break;
            case "VCP":
                connection = 4;
                break;
        }
        switch (connection) {
            case 0:
                AppData.internalPort = device;
                sharedPrefs.putString("internalPort", AppData.internalPort);
                break;
            case 1:
                AppData.bluetoothScale = device;
                sharedPrefs.putString("bluetoothScale", AppData.bluetoothScale);
                break;
            case 2:
                AppData.wifiScale = device;
                // Only Wi-Fi keeps a port; for the other kinds the port field is hidden and its
                // text is ignored.
                AppData.wifiScalePort = port;
                sharedPrefs.putString("wifiScale", AppData.wifiScale);
                sharedPrefs.putString("wifiScalePort", AppData.wifiScalePort);
                break;
            case 3:
                AppData.usbScale = device;
                sharedPrefs.putString("usbScale", AppData.usbScale);
                break;
            case 4:
                AppData.vcpScale = device;
                sharedPrefs.putString("vcpScale", AppData.vcpScale);
                break;
        }
        AlertUtils.showSuccessSnackBar(saveButton, "Saved");
    }

    public void displayDevices() {
        // Each call first resets to the default layout, with the port hidden and the list shown;
        // only the Wi-Fi branch reverses this.
        portNumber.setVisibility(View.GONE);
        deviceListHeader.setVisibility(View.VISIBLE);
        devicesListView.setVisibility(View.VISIBLE);
        int connection = -1;
        switch (selectedScale) {
            case "Internal Port":
                connection = 0;
                break;
            case "Bluetooth":
                connection = 1;
                break;
            case "Wi-Fi":
                connection = 2;
                break;
            case "VCP":
                connection = 3;
                break;
        }
        switch (connection) {
            case 0:
                deviceName.setText(sharedPrefs.getString("internalPort"));
                loadAclasSerialPortList();
                break;
            case 1:
                deviceName.setText(sharedPrefs.getString("bluetoothScale"));
                // The list is cleared first so an older list is not shown while Bluetooth is off;
                // it is refilled once the adapter reports on, from onActivityResult or from the
                // state-change broadcast.
                devicesListView.setAdapter(null);
                if (btHelper.isEnabled()) {
                    loadBluetoothDevices();
                } else {
                    btHelper.showEnableDialog();
                }
                break;
            case 2:
                portNumber.setVisibility(View.VISIBLE);
                deviceName.setText(sharedPrefs.getString("wifiScale"));
                portNumber.setText(sharedPrefs.getString("wifiScalePort"));
                devicesListView.setAdapter(null);
                deviceListHeader.setVisibility(View.GONE);
                devicesListView.setVisibility(View.GONE);
                break;
            case 3:
                deviceName.setText(sharedPrefs.getString("vcpScale"));
                loadVcpDevices();
                break;
        }
    }

    private void readTask() {
        // Closing first means a repeated tap does not leave an earlier connection open, and
        // reading from the fields lets a device be tested before it is saved.
        scaleJunction.closeScale();
        String readDevice = deviceName.getText().toString().trim();
        String readPort = portNumber.getText().toString().trim();
        scaleJunction.connect(selectedScale, readDevice, readPort, scaleInterface);
    }

    private void loadBluetoothDevices() {
        deviceNames = btHelper.getPairedDeviceNames();
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);
    }

    private void loadAclasSerialPortList() {
        deviceNames = new ArrayList<>();
        // Only /dev entries whose names start with "ttyS" are listed, each added as its full path,
        // e.g. /dev/ttyS1, which is exactly what lands in deviceName on tap; the order is whatever
        // listFiles returns.
        for (File port : new File("/dev").listFiles((dir, name) -> name.startsWith("ttyS"))) {
            deviceNames.add(port.getPath());
        }
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);
    }

    private void loadVcpDevices() {
        // Display names come straight from VCPHelper; whatever string is tapped is what saveTask
        // stores under "vcpScale".
        deviceNames = vcpHelper.getVcpDisplayNames();
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50: result of the request to turn Bluetooth on
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                loadBluetoothDevices();
            } else {
                AlertUtils.showSnackBar(saveButton, "Turn ON bluetooth to see paired devices list!");
            }
        }
        // The request code is handled before the call to super.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reacts to three of the four filtered actions; actions are compared case-insensitively and a
     * null action is skipped by each branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra reads as ERROR, which never equals STATE_ON, so it is
                // ignored.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only the transition to STATE_ON reloads, and only while Bluetooth is the
                // selected scale; turning Bluetooth off leaves the current list as it is.
                if (selectedScale.equalsIgnoreCase("Bluetooth") && bluetoothState == BluetoothAdapter.STATE_ON) {
                    displayDevices();
                }
            } else if (action != null && action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // A newly attached USB device refreshes the VCP list only when VCP is selected.
                if (selectedScale.equalsIgnoreCase("VCP")) {
                    loadVcpDevices();
                }
            } else if (action != null && action.equalsIgnoreCase(VCPHelper.vcpPermission)) {
                // This throws if the permission broadcast carries no extras. VCPHelper takes the
                // answer itself; here a refusal only sounds.
                boolean permission = Objects.requireNonNull(intent.getExtras()).getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (!permission) {
                    soundUtils.playAccessDenied();
                }
            }
        }
    };

    /**
     * Each callback posts its view changes through runOnUiThread, so ScaleJunction may call it
     * from a worker thread; callbacks can also arrive after the user has left this screen if the
     * scale is not closed.
     */
    ScaleInterface scaleInterface = new ScaleInterface() {
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the progress bar until onConnectionAvailable or onError hides it.
                    connectionStatus.setText("Connecting");
                    loadingProgressbar.setVisibility(View.VISIBLE);
                    LogUtils.i("scale on start, bar : " + loadingProgressbar.getVisibility());
                }
            });
        }

        @Override
        public void onConnectionAvailable() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectionStatus.setText("Connected");
                    loadingProgressbar.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onError(String error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The warning plays and the bar hides before the text is set, so a failing
                    // setText still leaves the bar hidden and falls back to a fixed message.
                    soundUtils.playWarning();
                    loadingProgressbar.setVisibility(View.GONE);
                    try {
                        connectionStatus.setText(error);
                    } catch (Exception e) {
                        connectionStatus.setText("Connection error");
                    }
                }
            });
        }

        @Override
        public void onData(String data) {
            LogUtils.i(tag, "Weighing scale data :" + data);
            // Parsing runs on the calling thread before posting, and only the parsed float is
            // shown, e.g. data parsing to 1.5 is displayed as "1.5".
            float value = MathUtils.getFloatMust(data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        receivedData.setText(String.valueOf(value));
                    } catch (Exception e) {
                        receivedData.setText("");
                    }
                }
            });
        }

        @Override
        public void onDisconnect(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundUtils.playWarning();
                    // An empty message falls back to a fixed text, and the last reading is cleared
                    // so a stale weight is not left on screen.
                    if (!message.isEmpty()) {
                        connectionStatus.setText(message);
                    } else {
                        connectionStatus.setText("Connection disconnected");
                    }
                    receivedData.setText("");
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Both the system back key and the Up button (routed here from onOptionsItemSelected)
        // release Bluetooth and the scale before the screen finishes.
        btHelper.close();
        scaleJunction.closeScale();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the pair balanced, so broadcasts are
        // only handled while this screen is in the foreground; events during a pause are missed.
        registerReceiver(receiver, getIntentFilter());
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow is treated exactly like back, so it also closes the connections.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Includes the custom VCPHelper.vcpPermission action so the receiver can hear the answer to
     * the USB permission request.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(VCPHelper.vcpPermission);
        return filter;
    }
}
