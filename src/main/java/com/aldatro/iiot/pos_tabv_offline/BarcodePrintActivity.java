/*
 * Lets the user pick a category, filter its products by name and tap one to print a barcode label
 * for it on a chosen USB printer, a given number of times. Setup in onCreate fills the category
 * and printer spinners, and picking a category loads that category's products into the list. A tap
 * reaches simpleCallback, then generateBarcodeDesign, which fills a PRN label template from the
 * product and the packing date and stores it in printData, then connectPrinter. connectPrinter
 * either prints at once or connects first and lets onConnected print. A receiver, live only
 * between onResume and onPause, refreshes the spinners when a USB device is attached.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.ProductListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.hardware.USBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.PRNFile;
import com.aldatro.iiot.interfaces.ConnectionInterface;
import com.aldatro.iiot.interfaces.SimpleCallback;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.BitmapUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class BarcodePrintActivity extends AppCompatActivity {

    Spinner categorySpinner, usbDevicesSpinner;
    ListView productsList;
    /**
     * The whole product list of the selected category, null until a category loads. The search
     * filter only reads it to build subsets.
     */
    ArrayList<ProductModel> productArrayList;
    ProgressBar loadingProgressBar;
    ArrayAdapter<String> usbDevicesAdapter, categoryAdapter;
    /**
     * Whatever list is on screen, either the full category or a filtered subset, so simpleCallback
     * resolves a tapped position against this adapter and not against productArrayList.
     */
    ArrayAdapter<ProductModel> productArrayAdapter;

    DBHelper dbHelper;
    String selectedCategory = "";
    USBHelper usbHelper;
    SoundUtils soundUtils;
    EditText searchProduct, noOfPrint, packingDate;

    /**
     * printData keeps the last filled label between generateBarcodeDesign and printTask, because
     * on the connect path printTask runs later from onConnected and reads it from here.
     */
    String printData = "", tag = this.getClass().getSimpleName();
    ArrayList<Bitmap> bitmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_print);
        // The helpers must exist before setupViews, which queries dbHelper and usbHelper. The
        // views must be found before listeners attaches handlers to them.
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        usbHelper = USBHelper.getInstance(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        // requireNonNull throws here if the theme gives the activity no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        searchProduct = findViewById(R.id.searchProduct);
        categorySpinner = findViewById(R.id.categorySpinner);
        productsList = findViewById(R.id.productList);
        usbDevicesSpinner = findViewById(R.id.usbDevicesSpinner);
        noOfPrint = findViewById(R.id.noOfPrint);
        packingDate = findViewById(R.id.packingDate);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }

    private void listeners() {
        packingDate.setOnClickListener(v -> {
            // The picker always opens on today's date, not on the date last chosen.
            Calendar mcurrentDate = Calendar.getInstance();
            final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
            final int mMonth = mcurrentDate.get(Calendar.MONTH);
            final int mYear = mcurrentDate.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(BarcodePrintActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                    // DatePicker months count from zero, so month index 2 becomes 3 before
                    // padding. The result is a year-month-day string, which CalenderUtils converts
                    // into the text shown in the field.
                    String pickedDate = selectedyear + "-" + MathUtils.addLeadingZero(selectedmonth + 1, 2) + "-" + MathUtils.addLeadingZero(selectedday, 2);
                    packingDate.setText(CalenderUtils.getDateMonthYear(pickedDate));
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.setMessage("Choose Packing Date");
            datePickerDialog.show();
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long selectedId) {
                // Loads the full category again without reapplying the search text, so the list
                // can show every product while the search box still holds a query.
                selectedCategory = String.valueOf(categorySpinner.getSelectedItem());
                loadProducts(selectedCategory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        searchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before any category has loaded has nothing to filter.
                if (productArrayList == null) return;
                int textLength = s.length();
                ArrayList<ProductModel> tempArrayList = new ArrayList<>();
                for (ProductModel c : productArrayList) {
                    // Names shorter than the query cannot contain it, so they are skipped before
                    // the case-insensitive check. An empty query has length 0 and is contained in
                    // every name, so clearing the box brings back the full list. A query "ric"
                    // keeps a product named "Rice".
                    if (textLength <= c.getProductName().length()) {
                        if (c.getProductName().toLowerCase().contains(s.toString().toLowerCase()))
                            tempArrayList.add(c);
                    }
                }
                // A new adapter is built for every keystroke and replaces productArrayAdapter, so
                // later taps map to positions in the filtered list.
                productArrayAdapter = new ProductListAdapter(BarcodePrintActivity.this, tempArrayList, simpleCallback);
                try {
                    productsList.setAdapter(productArrayAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupViews() {
        List categoryNames = dbHelper.getMasterCategories(true, false);
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        categorySpinner.setAdapter(categoryAdapter);

        // setupViews also runs from the receiver on each device attach. There it re-reads
        // categories and device names, puts the count back to 1 and the packing date back to
        // today.
        ArrayList<String> usbDisplayNames = usbHelper.getUsbDisplayNames();
        usbDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, usbDisplayNames);
        usbDevicesSpinner.setAdapter(usbDevicesAdapter);

        noOfPrint.setText("1");
        packingDate.setText(CalenderUtils.getCurrentDate("dd-MM-yyyy"));
    }

    private void loadProducts(String selectedCategory) {
        productArrayList = dbHelper.getProductsList(selectedCategory, true);
        // On null the previous list and adapter stay on screen.
        if (productArrayList == null) return;
        productArrayAdapter = new ProductListAdapter(this, productArrayList, simpleCallback);
        productsList.setAdapter(productArrayAdapter);
    }

    SimpleCallback simpleCallback = new SimpleCallback() {
        @Override
        public void onClick(int position) {
            // Runs on the main thread because it reads views and may show an error on them,
            // whatever thread the adapter calls from.
            runOnUiThread(() -> {
                int printCount = MathUtils.getInt(noOfPrint.getText().toString().trim());
                ProductModel productModel = productArrayAdapter.getItem(position);
                // A count of 0 or less prints nothing and only marks the field with an error.
                if (printCount > 0) {
                    generateBarcodeDesign(productModel);
                } else {
                    noOfPrint.setError("Enter quantity greater than 1");
                }
            });
        }
    };

    private void generateBarcodeDesign(ProductModel model) {
        String data = "";
        // The template comes either from a custom file path or from PRNFile. The second route is
        // refused unless a default design name is set in the settings.
        if (AppData.isCustomDesign){
            try {
                data = GeneralUtils.getStringFromPath(AppData.customPRNPath);
                LogUtils.d(tag, data);
                // An empty custom PRN file stops here with a message. If reading the file throws,
                // data becomes empty and the check below shows the same message.
                if (data.isEmpty()) {
                    AlertUtils.showSnackBar(productsList, "No PRN data found!");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = "";
            }
        }
        else {
            if (AppData.defaultLabelDesign.isEmpty()){
                AlertUtils.showSnackBar(productsList,"Choose default design file in Barcode Settings!");
                return;
            }
            data = getDesignString();
        }
        // Covers both routes, including a null returned by either source.
        if (data == null || data.isEmpty()) {
            AlertUtils.showSnackBar(productsList, "No PRN data found!");
            return;
        }
        String newData = "";

        try {
            // Midnight is added to the packing date so that addDay gets a date-time. Expiry is the
            // packing date plus the product's expiry days.
            String dateWithTime = CalenderUtils.getYearMonthDate(packingDate.getText().toString().trim()) + " 00:00:00";
            String expDate = CalenderUtils.addDay(dateWithTime, model.getExpiryDays());
            expDate = CalenderUtils.getDateMonthYear(expDate);
            // Keeps the first ten characters, the length of a dd-MM-yyyy date. A shorter result
            // makes substring throw, which lands in the catch below.
            expDate = expDate.substring(0, 10);
            String mfgDate = CalenderUtils.getDateMonthYear(dateWithTime);
            mfgDate = mfgDate.substring(0, 10);

            // Each replace swaps every literal occurrence, and the calls run in this order. Text
            // put in by an earlier call, such as a product name containing "@uom@", is therefore
            // also replaced by a later call. Null product fields become empty text, and the
            // quantity is always 1.
            newData = data.replace("@shop@", AppData.shopName)
                    .replace("@code@", model.getEanCode() == null ? "" : model.getEanCode())
                    .replace("@name@", model.getProductName() == null ? "" : model.getProductName())
                    .replace("@uom@", model.getUom() == null ? "" : model.getUom())
                    .replace("@qty@", "1")
                    .replace("@price@", MathUtils.getDecimalString(model.getNonAcPrice()))
                    .replace("@exp@", expDate)
                    .replace("@mfg@", mfgDate).replace("@expday@", String.valueOf(model.getExpiryDays()));

        }catch (Exception e){
            // Any failure while parsing dates or filling the template stops here, with no print
            // and printData unchanged.
            LogUtils.d(e.getMessage());
            AlertUtils.showErrorSnackBar(productsList, "Unable to fill the label design!");
            return;
        }

        printData = newData;
        LogUtils.d("Barcode data", newData);
        if (!printData.isEmpty()) connectPrinter();
    }

    /**
     * Returns an empty string if PRNFile throws, and generateBarcodeDesign treats that as having
     * no template.
     */
    public String getDesignString() {
        String data = "";
        try {
            data = PRNFile.getPRNData(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void connectPrinter() {
        // When a connection exists the label prints at once. Otherwise connecting runs through
        // connectionInterface and printing waits for onConnected.
        if (!usbHelper.isConnected()) {
            String displayName = String.valueOf(usbDevicesSpinner.getSelectedItem());
            // String.valueOf turns a missing selection (no devices listed) into the text "null",
            // which is what this check catches.
            if (!displayName.equalsIgnoreCase("null"))
                usbHelper.connectToDisplayName(displayName, connectionInterface);
            else
                AlertUtils.showSnackBar(productsList, "Select printer");
        } else {
            printTask();
        }
    }

    /**
     * These callbacks can arrive on any thread, so every view change is wrapped in runOnUiThread.
     */
    ConnectionInterface connectionInterface = new ConnectionInterface() {
        @Override
        public void onStart() {
            LogUtils.i("on start");
            runOnUiThread(() -> loadingProgressBar.setVisibility(View.VISIBLE));
        }

        @Override
        public void onConnected() {
            LogUtils.i("on onConnected");
            runOnUiThread(() -> {
                AlertUtils.showSuccessSnackBar(productsList, "Printed");
                loadingProgressBar.setVisibility(View.GONE);
                // Prints with the printData stored before the connect started.
                printTask();
            });
        }

        @Override
        public void onData(String s) {
            LogUtils.i("on onData");

        }

        @Override
        public void onError(String message) {
            LogUtils.i("on onError");
            runOnUiThread(() -> {
                AlertUtils.showErrorSnackBar(productsList, "Error connecting printer :" + message);
                loadingProgressBar.setVisibility(View.GONE);
            });
        }

        @Override
        public void onDisconnect(String s) {
            LogUtils.i("on onDisconnect");

        }
    };

    private void printTask() {
        // The count is read again at print time, so on the connect path an edit made while
        // connecting takes effect. A count of 3 sends the whole label string three times.
        int copies = MathUtils.getInt(noOfPrint.getText().toString().trim());
        for (int i = 0; i < copies; i++)
            usbHelper.send(printData);
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // USBHelper.usbPermission is the action of the permission answer, handled in the second
        // branch of onReceive.
        filter.addAction(USBHelper.usbPermission);
        return filter;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Of the actions in the filter, only attach and the permission answer are acted on
            // here.
            if (action != null && action.equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED))
                setupViews();
            else if (action != null && action.equalsIgnoreCase(USBHelper.usbPermission)) {
                // usbHelper takes the answer itself: it connects, or reports the refusal through
                // onError. Here a refusal only sounds.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED))
                    soundUtils.playAccessDenied();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.barcode_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the receiver live only while the
        // screen is in the foreground. The two calls must stay paired, because unregistering a
        // receiver that is not registered throws.
        registerReceiver(broadcastReceiver, getIntentFilter());
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in initializeViews behaves like the back button.
            onBackPressed();
            return true;
        }
        // Opening settings returns through super, not true, unlike the home branch.
        if (item.getItemId() == R.id.barcodeSettings) {
            Intent intent = new Intent(this, BarcodeSettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Deprecated
    private Bitmap getPrintImage(ProductModel productModel, int noOfLabels, int size, int height, int width) {
        int tabSpace = size * 8;
        String barcodeString = productModel.getProductCode();
        Bitmap barcode = BitmapUtils.getBarcode(barcodeString, 400, 96);
        barcode = BitmapUtils.getResizedBitmap(barcode, 248, 96);
        int fontSizeBold = 24;
        int fontSizeMedium = 18;

        int x = 16, y = fontSizeBold;

        Bitmap b = Bitmap.createBitmap(width * size * 8, height * 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Canvas c = new Canvas(b);

        TextPaint paintBold = new TextPaint();
        paintBold.setAntiAlias(true);
        paintBold.setTypeface(Typeface.DEFAULT_BOLD);
        paintBold.setTextSize(fontSizeBold);

        TextPaint paintReg = new TextPaint();
        paintReg.setAntiAlias(true);
        paintReg.setTypeface(Typeface.DEFAULT);
        paintReg.setTextSize(fontSizeMedium);

        for (int i = 0; i < noOfLabels; i++) {
            c.drawText(productModel.getProductName(), x, y, paintBold);
            x += tabSpace;
        }

        x = 16;
        y = 32;
        for (int i = 0; i < noOfLabels; i++) {
            c.drawBitmap(barcode, x, y, null);
            x += tabSpace;
        }

        x = 16;
        y = 152;
        for (int i = 0; i < noOfLabels; i++) {
            c.drawText("Unit Price :" + MathUtils.getStringWithRupees(productModel.getNonAcPrice()), x, y, paintReg);
            x += tabSpace;
        }

        x = 16;
        y = 176;
        for (int i = 0; i < noOfLabels; i++) {
            c.drawText("Qty : " + 1 + " " + productModel.getUom(), x, y, paintReg);
            x += tabSpace;
        }
        return b;
    }
}
