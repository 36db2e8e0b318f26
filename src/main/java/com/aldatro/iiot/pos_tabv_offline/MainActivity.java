/*
 * Dashboard that builds a DBHelper, binds sixteen navigation buttons and the bill list, and wires
 * each button to start its screen. Buttons go through open, which starts a screen with no extras,
 * or openContacts, which passes the contact type the contact screens read (2 for customers, 4 for
 * suppliers). The bill list is rebuilt from dbHelper.getTransactions in onResume, so
 * transactionList and its adapter are replaced on every return. The row click reads the same
 * transactionList the adapter was given, which keeps row positions and list indices in step.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.TransactionListAdapter;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.TransactionModel;

import java.util.ArrayList;

/**
 * The dashboard LoginActivity opens: one button for each screen and the list of saved bills. A
 * bill's row opens BillViewActivity with that bill.
 */
public class MainActivity extends AppCompatActivity {

    Button posButton, productsButton, categoriesButton, customersButton, suppliersButton, priceUpdateButton,
            barcodePrintButton, barcodeSettingsButton, summaryButton, billSettingsButton, printerSettingsButton,
            scaleSettingsButton, backupButton, profileButton, userRightsButton, aboutButton;
    ListView billList;

    /**
     * Filled only in setupViews, so it is null until the first onResume; the row click handler
     * relies on onResume having run before any row can exist.
     */
    ArrayList<TransactionModel> transactionList;
    TransactionListAdapter transactionListAdapter;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters: listeners attaches handlers to the views found in initializeViews, and
        // setupViews in onResume needs dbHelper from initializeClasses.
        initializeClasses();
        initializeViews();
        listeners();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
    }

    private void initializeViews() {
        posButton = findViewById(R.id.posButton);
        productsButton = findViewById(R.id.productsButton);
        categoriesButton = findViewById(R.id.categoriesButton);
        customersButton = findViewById(R.id.customersButton);
        suppliersButton = findViewById(R.id.suppliersButton);
        priceUpdateButton = findViewById(R.id.priceUpdateButton);
        barcodePrintButton = findViewById(R.id.barcodePrintButton);
        barcodeSettingsButton = findViewById(R.id.barcodeSettingsButton);
        summaryButton = findViewById(R.id.summaryButton);
        billSettingsButton = findViewById(R.id.billSettingsButton);
        printerSettingsButton = findViewById(R.id.printerSettingsButton);
        scaleSettingsButton = findViewById(R.id.scaleSettingsButton);
        backupButton = findViewById(R.id.backupButton);
        profileButton = findViewById(R.id.profileButton);
        userRightsButton = findViewById(R.id.userRightsButton);
        aboutButton = findViewById(R.id.aboutButton);
        billList = findViewById(R.id.billList);
    }

    private void listeners() {
        posButton.setOnClickListener(v -> open(POSActivity.class));
        productsButton.setOnClickListener(v -> open(ProductsListActivity.class));
        categoriesButton.setOnClickListener(v -> open(CategoriesListActivity.class));
        // 2 and 4 are the same codes NewContactActivity uses to choose between customer and
        // supplier.
        customersButton.setOnClickListener(v -> openContacts(2));
        suppliersButton.setOnClickListener(v -> openContacts(4));
        priceUpdateButton.setOnClickListener(v -> open(PriceUpdateActivity.class));
        barcodePrintButton.setOnClickListener(v -> open(BarcodePrintActivity.class));
        barcodeSettingsButton.setOnClickListener(v -> open(BarcodeSettingsActivity.class));
        summaryButton.setOnClickListener(v -> open(SummaryActivity.class));
        billSettingsButton.setOnClickListener(v -> open(BillSettingsActivity.class));
        printerSettingsButton.setOnClickListener(v -> open(PrinterSettingsActivity.class));
        scaleSettingsButton.setOnClickListener(v -> open(WeighingScaleSettingsActivity.class));
        backupButton.setOnClickListener(v -> open(DBSettingsActivity.class));
        profileButton.setOnClickListener(v -> open(UserProfileActivity.class));
        userRightsButton.setOnClickListener(v -> open(UserRightsActivity.class));
        aboutButton.setOnClickListener(v -> open(AboutActivity.class));

        billList.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            // The whole TransactionModel travels as a Serializable extra under "transactionModel";
            // position indexes transactionList directly, which holds because the adapter is built
            // on that same list.
            bundle.putSerializable("transactionModel", transactionList.get(position));
            Intent intent = new Intent(MainActivity.this, BillViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    // Bills saved or changed on other screens show when the dashboard comes back.
    private void setupViews() {
        transactionList = dbHelper.getTransactions();
        transactionListAdapter = new TransactionListAdapter(this, transactionList);
        billList.setAdapter(transactionListAdapter);
    }

    /**
     * Navigation with no extras; every dashboard button except customers and suppliers uses this.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(MainActivity.this, screen));
    }

    private void openContacts(int contactType) {
        Intent intent = new Intent(MainActivity.this, ContactListActivity.class);
        intent.putExtra("contactType", contactType);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load of bills happens here too.
        setupViews();
    }
}
