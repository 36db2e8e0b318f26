/*
 * Shows a read-only invoice for one transaction passed in the launching intent under the key
 * "transactionModel", and lets the user reprint it. onCreate runs four steps in a fixed order:
 * create the helpers and read the extra, bind the views, attach the print listener, then fill the
 * header fields and build the item table from the transaction's cart items. Each step uses fields
 * set by the ones before it. Printing goes through PrinterJunction with the printerInterface
 * callbacks, which show and hide the progress bar on the UI thread and show a snackbar on error.
 * The print button is hidden for cancelled bills and for the two cashier rights groups.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.interfaces.PrinterInterface;
import com.aldatro.iiot.interfaces.PrinterJunction;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.model.EmployeeModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class BillViewActivity extends AppCompatActivity {
    TextView billNumber, billDate, taxType, billType, terminalID, tableName, employeeName, customerName, grandTotal;
    TableLayout invoiceTable;
    TableRow tableRow;
    FloatingActionButton printBillButton;
    /**
     * Stays null when the intent carries no "transactionModel" extra; the print listener and
     * setupViews both check for null before using it.
     */
    TransactionModel transactionModel;
    /**
     * One label per column; addData puts four cells in each item row, so this array must keep four
     * entries to line up with them.
     */
    String[] tableHeader = {"Description", "Unit Price", "Quantity", "Total Price"};
    PrinterJunction printerJunction;
    ProgressBar loadingProgressBar;
    DBHelper dbHelper;
    TextView receivedAmount, balanceAmount;
    SoundUtils soundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_view);

        // Order matters: setupViews needs dbHelper from initializeClasses and the views bound by
        // initializeViews.
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        printerJunction = new PrinterJunction(this);
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
        // Both the extras bundle and the extra itself may be missing; in either case
        // transactionModel stays null, the fields keep their layout text and tapping print does
        // nothing.
        Bundle extras = getIntent().getExtras();
        Serializable serializable = null;
        if (extras != null) {
            serializable = extras.getSerializable("transactionModel");
        }
        if (serializable != null) {
            transactionModel = (TransactionModel) serializable;
        }
    }

    private void initializeViews() {
        // requireNonNull throws if the activity theme provides no action bar, so this screen needs
        // a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Invoice Details");

        billNumber = findViewById(R.id.billNumber);
        billDate = findViewById(R.id.billDate);
        taxType = findViewById(R.id.taxType);
        billType = findViewById(R.id.billType);
        terminalID = findViewById(R.id.terminalID);
        tableName = findViewById(R.id.tableName);
        employeeName = findViewById(R.id.employeeName);
        customerName = findViewById(R.id.customerName);
        grandTotal = findViewById(R.id.grandTotal);
        invoiceTable = findViewById(R.id.invoiceTable);
        printBillButton = findViewById(R.id.printBillButton);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        receivedAmount = findViewById(R.id.receivedAmount);
        balanceAmount = findViewById(R.id.balanceAmount);
    }

    private void listeners() {
        printBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playClick();
                if (transactionModel != null) {
                    // The printerInterface callbacks below report the print job's progress and
                    // errors back to this screen.
                    printerJunction.print(printerInterface, transactionModel, true);
                }
            }
        });
    }

    private void setupViews() {
        if (transactionModel != null) {
            // The employee and customer are looked up by code and may not be found; the null
            // checks below leave those two fields unchanged in that case.
            EmployeeModel employeeModel = dbHelper.retrieveEmployee(transactionModel.getEmployeeCode());
            ContactsModel customerModel = dbHelper.getCustomerByCode(transactionModel.getCustomerCode());
            billNumber.setText(transactionModel.getBillNumber());
            billDate.setText(transactionModel.getBillDate());
            // Only a tax type of "1" (any case) shows "IGST"; any other value, such as "2", shows
            // "GST". getTaxType() is called on directly, so it must not be null.
            String taxTypeName = transactionModel.getTaxType().equalsIgnoreCase("1") ? "IGST" : "GST";
            taxType.setText(taxTypeName);
            billType.setText(transactionModel.getBillType());
            terminalID.setText(transactionModel.getTerminalNumber());
            // Joins table and floor with a hyphen, for example table "T4" on floor "Ground" shows
            // "T4-Ground".
            tableName.setText(String.format("%s-%s", transactionModel.getTableName(), transactionModel.getFloorName()));
            if (employeeModel != null)
                employeeName.setText(employeeModel.getEmployeeName());
            if (customerModel != null)
                customerName.setText(customerModel.getName());
            // Grand total and balance go through MathUtils.getFloat before being formatted with
            // the rupee prefix, while the received amount is passed to the formatter as returned.
            float total = MathUtils.getFloat(transactionModel.getGrandTotal());
            grandTotal.setText(MathUtils.getStringWithRupees(total));
            receivedAmount.setText(MathUtils.getStringWithRupees(transactionModel.getReceivedAmount()));
            float balanceAmt = MathUtils.getFloat(transactionModel.getBalanceAmount());
            balanceAmount.setText(MathUtils.getStringWithRupees(balanceAmt));
            // The header row must be added first so that it sits above every item row in the
            // table.
            addHeaders();
            addData(transactionModel.getCartItems());
            // A status of "Cancelled" (any case) hides the print button, so a cancelled bill
            // cannot be reprinted from here; getBillStatus() must not be null.
            if (transactionModel.getBillStatus().equalsIgnoreCase("Cancelled"))
                printBillButton.hide();

        }
        // This check runs even when no transaction was passed, so users in rights group "Cashier
        // L1" or "Cashier L2" never see the print button.
        if (AppData.employeeRightsGroup.equalsIgnoreCase("Cashier L1") || AppData.employeeRightsGroup.equalsIgnoreCase("Cashier L2")) {
            printBillButton.hide();
        }

    }


    /**
     * Builds the single header row: the column titles are uppercased, centred, bold and white on
     * the primary colour.
     */
    private void addHeaders() {
        tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        for (String header : tableHeader) {
            tableRow.addView(getTextViewForHeader(0, header, Color.WHITE, Typeface.BOLD, getResources().getColor(R.color.primary)));
        }
        invoiceTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * For each cart item, appends three children to the table: a row of four cells, a row with the
     * item's tax breakdown in small text, and a one-pixel grey divider. Two items therefore add
     * six children below the header. Cell backgrounds alternate white and bg_gray column by
     * column.
     */
    public void addData(ArrayList<CartModel> cartModels) {
        for (CartModel cartModel : cartModels) {
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            // The id argument selects the alignment: 0 left-aligns the product name, and 1 centres
            // the numeric columns.
            tableRow.addView(getTextView(0, cartModel.getProductName(), Color.BLACK, Typeface.NORMAL, Color.WHITE));
            tableRow.addView(getTextView(1, MathUtils.getDecimalString(cartModel.getUnitPrice()), Color.BLACK, Typeface.NORMAL, getResources().getColor(R.color.bg_gray)));
            tableRow.addView(getTextView(1, String.valueOf(cartModel.getQuantity()), Color.BLACK, Typeface.NORMAL, Color.WHITE));
            tableRow.addView(getTextView(1, MathUtils.getDecimalString(cartModel.getTotalPrice()), Color.BLACK, Typeface.NORMAL, getResources().getColor(R.color.bg_gray)));

            invoiceTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            // An IGST item shows its single rate, for example "IGST : 18%". Any other item shows
            // both rates, for example "CGST : 9%, SGST : 9%".
            if (cartModel.isIGST())
                tableRow.addView(getSmallTextView("IGST : " + cartModel.getIgstPercentage() + "%", Color.BLACK, Color.WHITE));
            else
                tableRow.addView(getSmallTextView("CGST : " + cartModel.getCgstPercentage() + "%, SGST : " + cartModel.getSgstPercentage() + "%", Color.BLACK, Color.WHITE));
            // The three blank cells repeat the alternating backgrounds so the tax row lines up
            // with the item row above it.
            tableRow.addView(getSmallTextView(" ", Color.BLACK, getResources().getColor(R.color.bg_gray)));
            tableRow.addView(getSmallTextView(" ", Color.BLACK, Color.WHITE));
            tableRow.addView(getSmallTextView(" ", Color.BLACK, getResources().getColor(R.color.bg_gray)));

            invoiceTable.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            // The divider is an empty TextView added with a height of 1 pixel and a grey
            // background.
            TextView line = new TextView(this);
            line.setBackgroundColor(Color.GRAY);
            invoiceTable.addView(line, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }


    /**
     * Builds an item-row cell. The id is set on the view and also chooses the alignment: 1 centres
     * the text, any other value aligns it to the view start. A null title becomes empty text.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        if (id == 1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        if (title != null) {
            tv.setText(title);
        } else {
            tv.setText("");
        }
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setPadding(4, 10, 10, 10);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        return tv;
    }

    /**
     * Small cell used in the tax row: 9sp text with tight padding and no alignment set.
     */
    private TextView getSmallTextView(String title, int color, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(0);
        if (title != null) {
            tv.setText(title);
        } else {
            tv.setText("");
        }
        tv.setTextColor(color);
        tv.setPadding(4, 4, 4, 4);
        tv.setTypeface(Typeface.DEFAULT);
        tv.setTextSize(9);
        tv.setBackgroundColor(bgColor);
        return tv;
    }

    /**
     * Header cell: the title is uppercased and centred, and a null title becomes empty text.
     */
    private TextView getTextViewForHeader(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        if (title != null) {
            tv.setText(title.toUpperCase());
        } else {
            tv.setText("");
        }
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setTextColor(color);
        tv.setPadding(10, 10, 10, 10);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        return tv;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks handed to PrinterJunction.print. Every view change is posted with runOnUiThread,
     * so these callbacks can be invoked from any thread.
     */
    PrinterInterface printerInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        // Hides the progress bar that onStart and onConnectingPrinter made visible.
        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            });
            LogUtils.i("Printed");
        }

        // Logs the message, then on the UI thread plays the warning sound, hides the progress bar
        // and shows a snackbar naming the configured printer connection and the error message.
        @Override
        public void onError(String message) {
            LogUtils.i(message);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundUtils.playWarning();
                    loadingProgressBar.setVisibility(View.GONE);
                    AlertUtils.showErrorSnackBar(invoiceTable, "Error connecting printer (" + AppData.defaultPrinterConnection + " : " + message + ")");
                }
            });

        }
    };

}
