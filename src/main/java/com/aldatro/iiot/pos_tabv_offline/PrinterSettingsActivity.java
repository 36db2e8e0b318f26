/*
 * Lets the user choose a printer connection (Bluetooth, Wi-Fi or USB), pick or type a device and
 * port, save the choice, and run a test print. Checking a connection radio button sets
 * selectedPrinter and calls displayDevices, which restores the saved device name and lists paired
 * Bluetooth or attached USB devices; tapping a list entry copies its name into the device field. A
 * broadcast receiver, registered in onResume and removed in onPause, refreshes the lists when
 * Bluetooth turns on or USB devices come and go. Test prints go through PrinterJunction, which
 * reports progress to printerInterface. onCreate also installs a handler for uncaught exceptions
 * that logs them and restarts at LoginActivity.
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
import com.aldatro.iiot.hardware.BTHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.hardware.WifiHelper;
import com.aldatro.iiot.helper.AppLog;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.interfaces.PrinterInterface;
import com.aldatro.iiot.interfaces.PrinterJunction;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Objects;

public class PrinterSettingsActivity extends AppCompatActivity {

    MySharedPrefs sharedPrefs;
    RadioGroup connectionGroup, widthGroup;
    RadioButton connectionBluetooth, connectionWifi, connectionUsb, twoInch, threeInch, fourInch, selectedConnection, selectedInch;
    TextView deviceListHeader,connectionStatus;
    EditText deviceName,portNumber;
    Button saveButton,testPrintButton;
    ListView devicesListView;
    ArrayAdapter<String> devicesAdapter;
    ArrayList<String> deviceNames;
    BTHelper btHelper;
    WifiHelper wifiHelper;
    USBHelper usbHelper;
    SoundUtils soundUtils;
    /**
     * Set from the checked radio button's text, so the labels must read exactly "Bluetooth",
     * "Wi-Fi" and "USB" for the case-sensitive switches in setupViews, saveTask and displayDevices
     * to match.
     */
    String selectedPrinter = "Bluetooth";
    PrinterJunction printerJunction;
    String device,port;
    ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_settings);

        initializeClasses();
        initializeViews();
        listeners();
        setupViews();

        // The default handler applies to every thread in the process that has no handler of its
        // own, and it stays in place after this activity closes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handleException(thread, e));
    }

    private void initializeClasses() {
        sharedPrefs = new MySharedPrefs(this);
        soundUtils = new SoundUtils(this);
        btHelper = BTHelper.getInstance(this);
        wifiHelper = WifiHelper.getInstance(this);
        usbHelper = USBHelper.getInstance(this);
        printerJunction = new PrinterJunction(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Printer Settings");
        connectionGroup = findViewById(R.id.connectionGroup);
        connectionBluetooth = findViewById(R.id.connectionBluetooth);
        connectionWifi = findViewById(R.id.connectionWifi);
        connectionUsb = findViewById(R.id.connectionUsb);
        widthGroup = findViewById(R.id.widthGroup);
        twoInch = findViewById(R.id.twoInch);
        threeInch = findViewById(R.id.threeInch);
        fourInch = findViewById(R.id.fourInch);
        deviceListHeader = findViewById(R.id.deviceListHeader);
        deviceName = findViewById(R.id.deviceName);
        portNumber = findViewById(R.id.portNumber);
        saveButton = findViewById(R.id.saveButton);
        testPrintButton = findViewById(R.id.testPrintButton);
        devicesListView = findViewById(R.id.devicesListView);
        connectionStatus = findViewById(R.id.connectionStatus);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }

    private void listeners() {
        connectionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The group hands over the view id of the checked button, so the button is looked up
            // again to read its label.
            selectedConnection = findViewById(checkedId);
            selectedPrinter = selectedConnection.getText().toString();
            displayDevices();
        });
        saveButton.setOnClickListener(view -> {
            soundUtils.playClick();
            saveTask();
        });
        testPrintButton.setOnClickListener(view -> {
            soundUtils.playClick();
            testPrintTask();
        });

        // With ArrayAdapter the id equals the row position; the null check covers taps before any
        // device list has been loaded.
        devicesListView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (devicesAdapter != null)
                deviceName.setText(devicesAdapter.getItem((int) l));
        });
    }

    private void setupViews() {
        // Because listeners() ran first, checking a button below fires the group listener, which
        // calls displayDevices. For a saved value matching no case, no button is checked and
        // selectedPrinter keeps that value.
        selectedPrinter = sharedPrefs.getString("defaultPrinterConnection", "Bluetooth");

        switch (selectedPrinter) {
            case "Bluetooth":
                connectionBluetooth.setChecked(true);
                break;
            case "Wi-Fi":
                connectionWifi.setChecked(true);
                break;
            case "USB":
                connectionUsb.setChecked(true);
                break;
        }

        // Only Bluetooth and Wi-Fi are tested; USB stays enabled whatever the scale uses.
        String defaultScaleConnection = AppData.defaultScaleConnection;

        // A connection already used by the scale can't be chosen for the printer
        if (defaultScaleConnection.equalsIgnoreCase("Bluetooth"))
            connectionBluetooth.setEnabled(false);
        else if (defaultScaleConnection.equalsIgnoreCase("Wi-Fi"))
            connectionWifi.setEnabled(false);


    }

    //    ----------------------------- TEST PRINT TASK --------------------------------------
    public void testPrintTask() {
        // The test uses what is on screen now, not the saved settings, so a printer can be tried
        // before saving.
        String printerName = deviceName.getText().toString().trim();
        String printerPort = portNumber.getText().toString().trim();
        // The width is passed on as the label text of the checked width button.
        selectedInch = findViewById(widthGroup.getCheckedRadioButtonId());
        String printerWidth = selectedInch.getText().toString();

        // Progress and errors come back through printerInterface, which updates connectionStatus
        // and the progress bar.
        printerJunction.print(selectedPrinter, printerName, printerPort, printerInterface, printerWidth);
    }
    //    ---------------------------- END OF TEST PRINT TASK ---------------------------------

    //    --------------------------- SAVE TASK -----------------------------------------
    private void saveTask() {
        // Both device and port are read, but the port is stored only for Wi-Fi.
        device = deviceName.getText().toString().trim();
        port = portNumber.getText().toString().trim();

        // Each value goes to AppData for the running app and to shared preferences for later
        // launches.
        AppData.defaultPrinterConnection = selectedPrinter;
        sharedPrefs.putString("defaultPrinterConnection", AppData.defaultPrinterConnection);

        switch (selectedPrinter) {
            case "Bluetooth":
                AppData.bluetoothPrinter = device;
                sharedPrefs.putString("bluetoothPrinter", device);
                break;
            case "Wi-Fi":
                AppData.wifiPrinter = device;
                AppData.wifiPrinterPort = port;
                sharedPrefs.putString("wifiPrinter", device);
                sharedPrefs.putString("wifiPrinterPort", port);
                break;
            case "USB":
                AppData.usbPrinter = device;
                sharedPrefs.putString("usbPrinter", device);
                break;
        }
        AlertUtils.showSuccessSnackBar(saveButton, "Saved");
    }
    //    ------------------------ END OF SAVE TASK ---------------------------------------------

    //    -------------------------- DISPLAY DEVICES --------------------------------------
    public void displayDevices() {
        // Resets to the common layout first (port hidden, list shown); each branch then changes
        // only what differs.
        portNumber.setVisibility(View.GONE);
        deviceListHeader.setVisibility(View.VISIBLE);
        devicesListView.setVisibility(View.VISIBLE);
        switch (selectedPrinter) {
            case "Bluetooth":
                deviceName.setText(sharedPrefs.getString("bluetoothPrinter"));
                // Clears the old list so entries from another connection don't stay on screen
                // while Bluetooth is off.
                devicesListView.setAdapter(null);
                if (btHelper.isEnabled())
                    loadBluetoothDevices();
                else
                    btHelper.showEnableDialog();
                break;
            case "Wi-Fi":
                // Wi-Fi has no device list: host and port are typed by hand, so the list and its
                // header are hidden.
                portNumber.setVisibility(View.VISIBLE);
                deviceName.setText(sharedPrefs.getString("wifiPrinter"));
                portNumber.setText(sharedPrefs.getString("wifiPrinterPort"));
                devicesListView.setAdapter(null);
                deviceListHeader.setVisibility(View.GONE);
                devicesListView.setVisibility(View.GONE);
                break;
            case "USB":
                deviceName.setText(sharedPrefs.getString("usbPrinter"));
                loadUsbDevices();
                break;
        }
    }
//    -------------------------- END OF DISPLAY DEVICES -------------------------------

    //    --------------------------- TO LOAD BLUETOOTH DEVICES -----------------------------------------
    private void loadBluetoothDevices() {
        // Only devices already paired are shown; no discovery scan is started here.
        deviceNames = btHelper.getPairedDeviceNames();
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);
    }
//    ------------------------ END OF TO LOAD BLUETOOTH DEVICES ---------------------------------------

    //    ----------------------- TO LOAD USB DEVICES --------------------------------------------
    private void loadUsbDevices() {
        // Called again by the receiver whenever a USB device is attached or detached while USB is
        // selected.
        deviceNames = usbHelper.getUsbDisplayNames();
        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        devicesListView.setAdapter(devicesAdapter);
    }
//    ------------------------- END OF LOAD USB DEVICES --------------------------------------

    //    ------------------------ RECEIVER ---------------------------------
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE is the fallback when the extra is missing, so such a broadcast
                // never counts as STATE_ON. The refresh happens only while Bluetooth is the
                // selected connection.
                if (selectedPrinter.equalsIgnoreCase("Bluetooth") && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON) {
                    displayDevices();
                }
            } else if (action != null && (action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED) || action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_DETACHED))) {
                if (selectedPrinter.equalsIgnoreCase("USB")) {
                    loadUsbDevices();
                }
            } else if (action != null && action.equalsIgnoreCase(USBHelper.usbPermission)) {
                // A permission broadcast without extras throws here, which ends in
                // handleException. USBHelper takes the answer itself; here a refusal only sounds.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)) {
                    soundUtils.playAccessDenied();
                }
            }
        }
    };
    //    --------------------------- END OF RECEIVER ----------------------------------

    //    ------------------------------ PRINTER INTERFACE ---------------------------------------
    PrinterInterface printerInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            // The callbacks go through runOnUiThread because they change views while
            // PrinterJunction may call them from another thread.
            runOnUiThread(() -> {
                connectionStatus.setText("OK");
                loadingProgressBar.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(() -> {
                connectionStatus.setText("Connecting");
                loadingProgressBar.setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onCompleted() {
            runOnUiThread(() -> {
                loadingProgressBar.setVisibility(View.GONE);
                connectionStatus.setText("Connected");
            });
        }

        @Override
        public void onError(String message) {
            runOnUiThread(() -> {
                soundUtils.playWarning();
                loadingProgressBar.setVisibility(View.GONE);
                // If showing the given message throws, a fixed error text is shown instead.
                try {
                    connectionStatus.setText(message);
                }catch (Exception ex)
                {
                    connectionStatus.setText("Some error occured!");
                }
            });
        }
    };
    //  ----------------------------- END OF PRINTER INTERFACE ----------------------------------

    @Override
    protected void onResume() {
        // Registration here is paired with unregisterReceiver in onPause, so broadcasts reach this
        // screen only while it is in the foreground.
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50: request to turn Bluetooth on
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                loadBluetoothDevices();
            } else
                AlertUtils.showSnackBar(saveButton, "Turn ON bluetooth to see paired devices list!");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------------------- REGISTER RECEIVER METHODS -----------------------------------
    public IntentFilter getIntentFilter() {
        // Covers the Bluetooth state change, USB attach and detach, and USB permission broadcasts
        // handled by the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // USBHelper.usbPermission must be in the filter for a refusal to sound.
        intentFilter.addAction(USBHelper.usbPermission);
        return intentFilter;
    }
//    --------------------- END OF REGISTER RECEIVER METHODS --------------------------------

    private void handleException(Thread thread, Throwable throwable) {
        // Logs the throwable, writes it to the app log only when storage is writable, waits half a
        // second, opens LoginActivity and then ends the process with status 1.
        LogUtils.e(throwable);

        if (GeneralUtils.isStorageWritable(this))
            AppLog.logError(throwable);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this, LoginActivity.class));
        System.exit(1);
    }

}
