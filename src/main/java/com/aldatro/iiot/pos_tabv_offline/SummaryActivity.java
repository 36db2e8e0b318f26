/*
 * Shows a sales summary for a chosen date range and can send the same summary to a receipt
 * printer. onCreate binds the views, attaches the date, filter and print listeners, and sets both
 * range ends to today. Each onResume posts fillSummary after half a second, and the filter button
 * runs it again. fillSummary queries DBHelper section by section and keeps each result in a field.
 * Those fields are shared state: the screen is built from them, and getPrintData later reads the
 * same fields to build the printer bytes. Printer progress comes back through printerInterface,
 * which hides and shows the print button.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.aldatro.iiot.adapter.TopSalesSummaryListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.constants.PrinterCommands;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.interfaces.PrinterInterface;
import com.aldatro.iiot.interfaces.SummaryPrinterJunction;
import com.aldatro.iiot.invoice.TestPrints;
import com.aldatro.iiot.model.HotSaleModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.AnimUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class SummaryActivity extends AppCompatActivity {

    DBHelper dbHelper;
    SoundUtils soundUtils;

    EditText fromDateText, toDateText;
    Button filterButton;
    FloatingActionButton printButton;
    /**
     * Both date fields share this one dialog field; each click builds a new dialog and overwrites
     * the field, so it only refers to the most recently opened picker.
     */
    DatePickerDialog datePickerDialog;

    /**
     * Each of these tables is rebuilt from scratch on every fill: all rows are removed, one header
     * row is added, then one row per query record.
     */
    TableLayout billTypesTable, paymentsTable, userWiseSaleTable;

    TextView filteredDate, billCount, totalAmount;

    TextView taxableAmount, sgstAmount, cgstAmount, igstAmount;

    TextView voidBillCount, voidBillValue, complimentBillCount, complimentBillValue,
             creditBillCount, creditBillValue;

    TextView newCustomerCount, repeatCustomerCount, walkInCustomerCount;

    /**
     * These titles are used as the on-screen header cells, and getPrintData also indexes them for
     * the printed header lines, so reordering an array changes both outputs.
     */
    String[] priceGroupTitles = {"Type", "Bills", "Amount"};
    String[] paymentModeTitles = {"Payment Mode", "Amount"};
    /**
     * fillPaymentTypesSummary loops over this array's length and reads paymentWiseValues at the
     * same index. The array returned by getPaymentWiseSales therefore needs at least five entries,
     * in this order.
     */
    String[] paymentTypes = {"Cash", "Card", "UPI", "Others", "Tender Balance Returned"};
    String[] userSummaryTitles = {"Employee Name", "Bills", "Amount"};

    /**
     * Scratch row reused by every table builder; it only holds the row currently being filled.
     */
    TableRow tableRow;
    /**
     * Both ends are kept as yyyy-MM-dd strings, set by setupViews or by the date pickers. Each
     * query gets them either unchanged or with a time of day appended.
     */
    String fromDate, toDate;
    ScrollView summaryScrollView;

    /**
     * Count and value totals for compliment, credit and cancelled bills. fillNonCommercialSummary
     * resets and recomputes them, and getPrintData prints them.
     */
    int countCompliment = 0, countCredit = 0, countCancelled = 0;
    float valueCompliment = 0, valueCredit = 0, valueCancelled = 0;

    /**
     * Query results are kept in fields rather than locals so getPrintData can reuse the last
     * loaded data without querying again. They stay null until fillSummary has run once.
     */
    int[] customerCounts;
    ArrayList<TransactionModel> transactionModels;
    ArrayList<HotSaleModel> priceGroupValues;
    ArrayList<HotSaleModel> userSummary;

    /**
     * Index meanings as the code reads them: saleValue[0] is the total amount and saleValue[1] the
     * bill count. taxSummary holds taxable, CGST, SGST and IGST at indexes 0 to 3.
     */
    float[] taxSummary, saleValue, paymentWiseValues;
    ArrayList<HotSaleModel> top10Items, top10Categories;
    ListView topItemsList, topCategoriesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters. initializeViews must run before listeners and setupViews,
        // because both dereference the view fields. No data is loaded here; onResume loads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(SummaryActivity.this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        // requireNonNull throws if the activity's theme provides no support action bar, so a theme
        // without one would crash on open.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Summary");

        fromDateText = findViewById(R.id.fromDate);
        toDateText = findViewById(R.id.toDate);
        filterButton = findViewById(R.id.filterButton);
        printButton = findViewById(R.id.printButton);

        billTypesTable = findViewById(R.id.billTypesTable);
        paymentsTable = findViewById(R.id.paymentsTable);
        userWiseSaleTable = findViewById(R.id.userWiseSaleTable);

        filteredDate = findViewById(R.id.filteredDate);
        billCount = findViewById(R.id.billCount);
        totalAmount = findViewById(R.id.totalAmount);

        taxableAmount = findViewById(R.id.taxableAmount);
        sgstAmount = findViewById(R.id.sgstAmount);
        cgstAmount = findViewById(R.id.cgstAmount);
        igstAmount = findViewById(R.id.igstAmount);

        voidBillCount = findViewById(R.id.voidBillCount);
        voidBillValue = findViewById(R.id.voidBillValue);
        complimentBillCount = findViewById(R.id.complimentBillCount);
        complimentBillValue = findViewById(R.id.complimentBillValue);
        creditBillCount = findViewById(R.id.creditBillCount);
        creditBillValue = findViewById(R.id.creditBillValue);

        newCustomerCount = findViewById(R.id.newCustomerCount);
        repeatCustomerCount = findViewById(R.id.repeatCustomerCount);
        walkInCustomerCount = findViewById(R.id.walkInCustomerCount);

        topItemsList = findViewById(R.id.topItemsList);
        topCategoriesList = findViewById(R.id.topCategoriesList);

        printButton = findViewById(R.id.printButton);
        summaryScrollView = findViewById(R.id.summaryScrollView);
    }

    private void listeners() {
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date Picker
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH); // 0 - 11
                int year = calendar.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(SummaryActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker reports months from 0 to 11, hence month + 1. addLeadingZero
                        // pads to two digits, so month 2 and day 5 give "-03-05". The stored
                        // string drives the queries and the field shows a display format. Choosing
                        // a date does not reload anything; only the filter button or a resume
                        // does.
                        fromDate = year + "-" + MathUtils.addLeadingZero((month + 1), 2) + "-" + MathUtils.addLeadingZero(dayOfMonth, 2);
                        fromDateText.setText(CalenderUtils.getDateMonthYear(fromDate));
                    }
                }, year, month, day);

                datePickerDialog.setMessage("Choose From Date");
                datePickerDialog.show();
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date Picker
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH); // 0 - 11
                int year = calendar.get(Calendar.YEAR);

                datePickerDialog = new DatePickerDialog(SummaryActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                toDate = year + "-" + MathUtils.addLeadingZero((month + 1), 2) + "-" + MathUtils.addLeadingZero(dayOfMonth, 2);
                                toDateText.setText(CalenderUtils.getDateMonthYear(toDate));
                            }
                        }, year, month, day);

                datePickerDialog.setMessage("Choose To Date");
                datePickerDialog.show();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh runs synchronously on the UI thread right after the click sound, so
                // every query in fillSummary blocks the screen until it returns.
                soundUtils.playGlassClick();
                fillSummary();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints whatever the fields hold from the last fill, not the dates currently
                // picked but not yet filtered.
                printTask();
            }
        });
    }

    private void setupViews() {
        // Both ends default to today, so the first automatic fill from onResume covers the current
        // day only.
        fromDate = CalenderUtils.getCurrentDate("yyyy-MM-dd");
        toDate = CalenderUtils.getCurrentDate("yyyy-MM-dd");

        fromDateText.setText(CalenderUtils.getDateMonthYear(fromDate));
        toDateText.setText(CalenderUtils.getDateMonthYear(toDate));
    }

    private void fillTotalValue() {
        // This query gets bare dates, while the payment, customer and top-list queries get dates
        // with a time of day appended.
        saleValue =  dbHelper.getSaleValue(fromDate, toDate);

        // The label reuses the fields' display text rather than the stored yyyy-MM-dd values.
        filteredDate.setText(String.format("%s ~ %s", fromDateText.getText().toString().trim(), toDateText.getText().toString().trim()));
        totalAmount.setText(MathUtils.getStringWithRupees(saleValue[0]));
        // The count comes back as a float and the cast truncates it, so 12.0 shows as "# 12".
        billCount.setText(String.format("# %s", String.valueOf((int) saleValue[1])));
    }
    private void fillBillTypesSummary() {
        // Each record gives one row: the name from getProductName, the bill count taken from
        // getSalePercentage, and the amount from getSaleValue.
        priceGroupValues = dbHelper.getPriceGroupWiseSales(fromDate, toDate);

        // Clearing first keeps a repeated filter from stacking a second header and duplicate rows
        // under the old ones.
        billTypesTable.removeAllViews();

        tableRow = new TableRow(SummaryActivity.this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        for (String title : priceGroupTitles) {
            // Every header cell gets id 0. Cells are only told apart by position, not by id
            // lookup.
            tableRow.addView(getTextViewForHeader(0, title, Color.WHITE,
                    Typeface.BOLD, getResources().getColor(R.color.primary)));
        }

        billTypesTable.addView(tableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        for (HotSaleModel model : priceGroupValues) {
            String amount = MathUtils.getStringWithRupees(model.getSaleValue());
            // MathUtils.getInt turns the sale-percentage value of this model into the whole-number
            // bill count shown in the second column.
            int bills = MathUtils.getInt(model.getSalePercentage());

            tableRow = new TableRow(SummaryActivity.this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            tableRow.addView(getTextView(0, model.getProductName(), Color.BLACK,
                    Typeface.NORMAL, Color.WHITE));

            tableRow.addView(getTextView(1, String.valueOf(bills), Color.BLACK,
                    Typeface.NORMAL, Color.WHITE));

            tableRow.addView(getTextView(2, amount, Color.BLACK,
                    Typeface.BOLD, Color.WHITE));

            billTypesTable.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    private void fillPaymentTypesSummary() {
        // The range is widened to timestamps covering the chosen days. From-date "...-03-05"
        // becomes "...-03-05 00:00:01", and the to-date ends at 23:59:59.
        paymentWiseValues = dbHelper.getPaymentWiseSales(fromDate+" 00:00:01", toDate+" 23:59:59");

        paymentsTable.removeAllViews();

        tableRow = new TableRow(SummaryActivity.this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        for (String title : paymentModeTitles) {
            tableRow.addView(getTextViewForHeader(0, title, Color.WHITE,
                    Typeface.BOLD, getResources().getColor(R.color.primary)));
        }

        paymentsTable.addView(tableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // There is one row per fixed label, including "Tender Balance Returned" at index 4. The
        // labels come from paymentTypes, not from the query.
        for (int i = 0; i < paymentTypes.length; i++) {
            String amount = MathUtils.getStringWithRupees(paymentWiseValues[i]);

            tableRow = new TableRow(SummaryActivity.this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            tableRow.addView(getTextView(0, paymentTypes[i], Color.BLACK,
                    Typeface.NORMAL, Color.WHITE));

            tableRow.addView(getTextView(1, amount, Color.BLACK,
                    Typeface.BOLD, Color.WHITE));

            paymentsTable.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    private void fillCustomersCount() {
        // Indexes 0, 1 and 2 are read as new, repeat and walk-in counts. The array needs at least
        // three entries.
        customerCounts = dbHelper.getCustomerCounts(fromDate+" 00:00:01", toDate+" 23:59:59");
        newCustomerCount.setText(String.format("# %s", String.valueOf(customerCounts[0])));
        repeatCustomerCount.setText(String.format("# %s", String.valueOf(customerCounts[1])));
        walkInCustomerCount.setText(String.format("# %s", String.valueOf(customerCounts[2])));
    }
    private void fillTopItems() {
        top10Items = dbHelper.getHotSales(fromDate+" 00:00:01", toDate+" 23:59:59", 1);

        TopSalesSummaryListAdapter adapter = new TopSalesSummaryListAdapter(SummaryActivity.this, top10Items);
        // An exception from setAdapter is only logged. The list then keeps its old adapter, if
        // any, while the height adjustment below still runs.
        try {
            topItemsList.setAdapter(adapter);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // The list's height is set from its rows after the adapter is attached, so all entries
        // show inside the summary page instead of in a short list that scrolls on its own.
        AnimUtils.setListViewHeightBasedOnChildren(topItemsList);
    }
    private void fillTopCategories() {
        // Same pattern as fillTopItems, using category totals; the same third argument, 1, is
        // passed.
        top10Categories = dbHelper.getHotCategories(fromDate+" 00:00:01", toDate+" 23:59:59", 1);

        TopSalesSummaryListAdapter adapter = new TopSalesSummaryListAdapter(SummaryActivity.this, top10Categories);
        try {
            topCategoriesList.setAdapter(adapter);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        AnimUtils.setListViewHeightBasedOnChildren(topCategoriesList);
    }
    private void fillUserWiseSummary() {
        // Bare dates again. Each record's getProductName supplies the employee name, and
        // getSalePercentage supplies the bill count.
        userSummary = dbHelper.getUserWiseSummary(fromDate, toDate);

        userWiseSaleTable.removeAllViews();

        tableRow = new TableRow(SummaryActivity.this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        for (String title : userSummaryTitles) {
            tableRow.addView(getTextViewForHeader(0, title, Color.WHITE,
                    Typeface.BOLD, getResources().getColor(R.color.primary)));

        }

        userWiseSaleTable.addView(tableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        for (HotSaleModel model : userSummary) {
            String amount = MathUtils.getStringWithRupees(model.getSaleValue());
            int bills = MathUtils.getInt(model.getSalePercentage());

            tableRow = new TableRow(SummaryActivity.this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            tableRow.addView(getTextView(0, model.getProductName(), Color.BLACK,
                    Typeface.NORMAL, Color.WHITE));

            tableRow.addView(getTextView(1, String.valueOf(bills), Color.BLACK,
                    Typeface.NORMAL, Color.WHITE));

            tableRow.addView(getTextView(2, amount, Color.BLACK,
                    Typeface.BOLD, Color.WHITE));

            userWiseSaleTable.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    private void fillTaxSummary() {
        // The CGST and SGST views are filled from indexes 1 and 2, in that order, matching the
        // printed tax line.
        taxSummary = dbHelper.getTaxSummary(fromDate, toDate);

        taxableAmount.setText(MathUtils.getStringWithRupees(taxSummary[0]));
        cgstAmount.setText(MathUtils.getStringWithRupees(taxSummary[1]));
        sgstAmount.setText(MathUtils.getStringWithRupees(taxSummary[2]));
        igstAmount.setText(MathUtils.getStringWithRupees(taxSummary[3]));
    }
    private void fillNonCommercialSummary() {
        transactionModels = dbHelper.getTransactions(fromDate, toDate);
        // The totals are reset before the loop so that running the filter again does not add onto
        // the previous range's totals.
        countCompliment = 0; valueCompliment = 0; countCredit = 0; valueCredit = 0;
        countCancelled = 0; valueCancelled = 0;
        for (TransactionModel transaction : transactionModels) {
            // Status matching ignores case. A bill whose status matches none of the four names
            // adds to no total.
            if (transaction.getBillStatus().equalsIgnoreCase("Completed")) {
                // A grand total that MathUtils.getFloat cannot read as a number is added as
                // whatever value getFloat returns.
                float value = MathUtils.getFloat(transaction.getGrandTotal());
            } else if (transaction.getBillStatus().equalsIgnoreCase("Compliment")) {
                float value = MathUtils.getFloat(transaction.getGrandTotal());
                countCompliment++;
                valueCompliment += value;
            } else if (transaction.getBillStatus().equalsIgnoreCase("Credit")) {
                float value = MathUtils.getFloat(transaction.getGrandTotal());
                countCredit++;
                valueCredit += value;
            } else if (transaction.getBillStatus().equalsIgnoreCase("Cancelled")) {
                float value = MathUtils.getFloat(transaction.getGrandTotal());
                countCancelled++;
                valueCancelled += value;
            }
        }
        // Cancelled bills are shown under the void labels on screen, and getPrintData prints them
        // as "Void" too.
        voidBillValue.setText(MathUtils.getStringWithRupees(valueCancelled));
        voidBillCount.setText(String.format("# %s", String.valueOf(countCancelled)));
        complimentBillValue.setText(MathUtils.getStringWithRupees(valueCompliment));
        complimentBillCount.setText(String.format("# %s", String.valueOf(countCompliment)));
        creditBillValue.setText(MathUtils.getStringWithRupees(valueCredit));
        creditBillCount.setText(String.format("# %s", String.valueOf(countCredit)));
    }

    private void printTask() {
        // The junction receives the callback object, for progress and errors, together with the
        // bytes to send.
        SummaryPrinterJunction junction = new SummaryPrinterJunction(SummaryActivity.this);
        junction.print(printerInterface, getPrintData());
        // The log decodes the printer bytes with the platform charset, so command bytes appear
        // among the text.
        LogUtils.i("Printed summary", new String(getPrintData()));
    }
    /**
     * Builds the printout as one byte array: printer command bytes from PrinterCommands
     * interleaved with text lines, section by section, in the order of the screen. It reads only
     * fields filled by fillSummary and issues no queries.
     */
    private byte[] getPrintData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The header is centred and large; later sections switch back to left alignment and
            // toggle bold around their titles.
            bos.write(PrinterCommands.middleAlign);
            bos.write(PrinterCommands.bigAndBold);
            // The organization line is written only when AppData.isPrintOrganization is set;
            // otherwise the header starts with "Summary".
            if (AppData.isPrintOrganization)
                bos.write((AppData.organizationName + "\n").getBytes());
            bos.write(("Summary\n").getBytes());

            bos.write(PrinterCommands.leftAlign);
            bos.write(PrinterCommands.bold);
            bos.write(("Date : " + CalenderUtils.getDateMonthYear(fromDate) + " ~ " + CalenderUtils.getDateMonthYear(toDate) + "\n").getBytes());
            // No newline follows the bill count, so the count and the amount share one printed
            // line.
            bos.write(("Bills : # " + ((int) saleValue[1])).getBytes());
            bos.write(("  Amount : " + MathUtils.getDecimalString(saleValue[0]) + "\n").getBytes());
            bos.write(PrinterCommands.normalFont);

            // The separator string depends on the configured width, compared ignoring case. Any
            // width other than "2 Inch" gets the default splitLine.
            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Bill Type Summary :\n").getBytes());
            bos.write((priceGroupTitles[0] + "           " + priceGroupTitles[1] + "    " + priceGroupTitles[2] + "\n").getBytes());
            bos.write(PrinterCommands.normalFont);

            for (HotSaleModel hotSaleModel : priceGroupValues) {
                StringBuilder str = new StringBuilder();
                String amount = MathUtils.getDecimalString(hotSaleModel.getSaleValue());
                String bills = String.valueOf((int) hotSaleModel.getSalePercentage());

                // Names are padded with spaces to 16 columns or cut to 16, and bill counts are
                // padded to 8 but kept whole when longer. "Dine In" (7 chars) gets 9 spaces and
                // "12" gets 6, then one space and the amount.
                if (hotSaleModel.getProductName().length() < 16) {
                    str.append(hotSaleModel.getProductName());
                    int spaceLength = 16 - hotSaleModel.getProductName().length();
                    for (int i = 0; i < spaceLength; i++) {
                        str.append(" ");
                    }
                } else str.append(hotSaleModel.getProductName().substring(0, 16));

                if (bills.length() < 8) {
                    str.append(bills);
                    int spaceLength = 8 - bills.length();
                    for (int i = 0; i < spaceLength; i++) {
                        str.append(" ");
                    }
                } else str.append(bills);

                str.append(" ").append(amount).append("\n");

                bos.write((str.toString()).getBytes());
            }

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Payment Summary :\n").getBytes());
            bos.write((paymentModeTitles[0] + "           " + paymentModeTitles[1] + "\n").getBytes());
            bos.write(PrinterCommands.normalFont);
            // Only indexes 0 to 3 are printed. Each label is padded by literal spaces so the
            // amounts start in the same column.
            bos.write(("Cash                    " + MathUtils.getDecimalString(paymentWiseValues[0]) + "\n").getBytes());
            bos.write(("Card                    " + MathUtils.getDecimalString(paymentWiseValues[1]) + "\n").getBytes());
            bos.write(("UPI                     " + MathUtils.getDecimalString(paymentWiseValues[2]) + "\n").getBytes());
            bos.write(("Others                  " + MathUtils.getDecimalString(paymentWiseValues[3]) + "\n").getBytes());

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Bill Status Summary :\n").getBytes());

            bos.write(PrinterCommands.normalFont);
            // Each status line prints the count after "#" and then the value; the label spacing is
            // fixed, so long counts push the value to the right.
            bos.write(("Credit         # " + countCredit + "     " + MathUtils.getDecimalString(valueCredit) + "\n").getBytes());
            bos.write(("Void           # " + countCancelled + "     " + MathUtils.getDecimalString(valueCancelled) + "\n").getBytes());
            bos.write(("Compliment     # " + countCompliment + "     " + MathUtils.getDecimalString(valueCompliment) + "\n").getBytes());

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Tax Summary :\n").getBytes());

            bos.write(PrinterCommands.normalFont);
            bos.write(("Taxable amount : " + MathUtils.getDecimalString(taxSummary[0]) + "\n").getBytes());
            bos.write(PrinterCommands.bold);
            // Each label sits in a 10-character slot after a two-space indent. The value line
            // below uses the same slots so the numbers line up under CGST, SGST and IGST.
            bos.write(("  CGST      SGST      IGST      \n").getBytes());
            bos.write(PrinterCommands.normalFont);

            String cgst = MathUtils.getDecimalString(taxSummary[1]);
            String sgst = MathUtils.getDecimalString(taxSummary[2]);
            String igst = MathUtils.getDecimalString(taxSummary[3]);

            StringBuilder str = new StringBuilder();
            str.append("  ");

            // Each value is padded to 10 characters or cut to its first 10. "45.50" (5 chars) gets
            // 5 trailing spaces; an 11-character value would lose its last character.
            if (cgst.length() < 10) {
                str.append(cgst);
                int spaceLength = 10 - cgst.length();
                for (int i = 0; i < spaceLength; i++) {
                    str.append(" ");
                }
            } else str.append(cgst.substring(0, 10));

            if (sgst.length() < 10) {
                str.append(sgst);
                int spaceLength = 10 - sgst.length();
                for (int i = 0; i < spaceLength; i++) {
                    str.append(" ");
                }
            } else str.append(sgst.substring(0, 10));

            if (igst.length() < 10) {
                str.append(igst);
                int spaceLength = 10 - igst.length();
                for (int i = 0; i < spaceLength; i++) {
                    str.append(" ");
                }
            } else str.append(igst.substring(0, 10));

            str.append("\n");

            bos.write(str.toString().getBytes());

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Customer Summary :\n").getBytes());
            bos.write(PrinterCommands.normalFont);
            // Same index order as fillCustomersCount: new, repeat, walk-in.
            bos.write(("New customers       # " + customerCounts[0] + "\n").getBytes());
            bos.write(("Repeat customers    # " + customerCounts[1] + "\n").getBytes());
            bos.write(("WalkIn customers    # " + customerCounts[2] + "\n").getBytes());

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("User Wise Summary :\n").getBytes());
            bos.write(("User name       Bills     Amount\n").getBytes());
            bos.write(PrinterCommands.normalFont);

            for (HotSaleModel hotSaleModel : userSummary) {
                StringBuilder userLine = new StringBuilder();
                String amount = MathUtils.getDecimalString(hotSaleModel.getSaleValue());
                String bills = String.valueOf((int) hotSaleModel.getSalePercentage());

                // Employee names use an 18-column slot and bill counts a 6-column slot. A
                // 20-character name is cut to 18; a 7-digit count is printed whole and shifts the
                // amount right.
                if (hotSaleModel.getProductName().length() < 18) {
                    userLine.append(hotSaleModel.getProductName());
                    int spaceLength = 18 - hotSaleModel.getProductName().length();
                    for (int i = 0; i < spaceLength; i++) {
                        userLine.append(" ");
                    }
                } else userLine.append(hotSaleModel.getProductName().substring(0, 18));

                if (bills.length() < 6) {
                    userLine.append(bills);
                    int spaceLength = 6 - bills.length();
                    for (int i = 0; i < spaceLength; i++) {
                        userLine.append(" ");
                    }
                } else userLine.append(bills);

                userLine.append(" ").append(amount).append("\n");

                bos.write((userLine.toString()).getBytes());
            }

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Top 10 Items :\n").getBytes());

            bos.write(("Product Name     Amount  Percent\n").getBytes());
            bos.write(PrinterCommands.normalFont);
            for (HotSaleModel model : top10Items) {
                StringBuilder itemLine = new StringBuilder();
                String productName = model.getProductName();
                String sale = MathUtils.getDecimalString(model.getSaleValue());
                String percent = MathUtils.getDecimalString(model.getSalePercentage());

                // A null name is treated as empty, so the line becomes 17 spaces, then the amount
                // and percent. Without this, length() would throw and the catch below would end
                // the whole printout.
                if (productName == null) productName = "";

                // The name is padded or cut to 17 columns and the amount padded to 8. The percent
                // follows after one space with a "%" sign, e.g. "Tea" plus 14 spaces, then
                // "120.00" plus 2 spaces, then " 35.00%".
                if (productName.length() < 17) {
                    itemLine.append(productName);
                    int spaceLength = 17 - productName.length();
                    for (int i = 0; i < spaceLength; i++) {
                        itemLine.append(" ");
                    }
                } else itemLine.append(productName.substring(0, 17));

                if (sale.length() < 8) {
                    itemLine.append(sale);
                    int spaceLength = 8 - sale.length();
                    for (int i = 0; i < spaceLength; i++) {
                        itemLine.append(" ");
                    }
                } else itemLine.append(sale);

                itemLine.append(" ").append(percent).append("%").append("\n");

                bos.write((itemLine.toString()).getBytes());
            }

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            bos.write(PrinterCommands.bold);
            bos.write(("Top 10 Categories :\n").getBytes());

            bos.write(("Category Name     Amount Percent\n").getBytes());
            bos.write(PrinterCommands.normalFont);
            for (HotSaleModel model : top10Categories) {
                StringBuilder categoryLine = new StringBuilder();
                String productName = model.getProductName();
                String sale = MathUtils.getDecimalString(model.getSaleValue());
                String percent = MathUtils.getDecimalString(model.getSalePercentage());

                // Same null guard and 17/8 layout as the item lines, so categories and items print
                // in matching columns.
                if (productName == null) productName = "";

                if (productName.length() < 17) {
                    categoryLine.append(productName);
                    int spaceLength = 17 - productName.length();
                    for (int i = 0; i < spaceLength; i++) {
                        categoryLine.append(" ");
                    }
                } else categoryLine.append(productName.substring(0, 17));

                if (sale.length() < 8) {
                    categoryLine.append(sale);
                    int spaceLength = 8 - sale.length();
                    for (int i = 0; i < spaceLength; i++) {
                        categoryLine.append(" ");
                    }
                } else categoryLine.append(sale);

                categoryLine.append(" ").append(percent).append("%").append("\n");

                bos.write((categoryLine.toString()).getBytes());
            }

            if (AppData.defaultPrinterWidth.equalsIgnoreCase("2 Inch")) bos.write(PrinterCommands.splitLine2Inch.getBytes());
            else bos.write(PrinterCommands.splitLine.getBytes());

            // The number of blank lines fed before the cut comes from the afterFeed setting,
            // converted with MathUtils.getInt.
            bos.write(TestPrints.feed(MathUtils.getInt(AppData.afterFeed)));
            bos.write(PrinterCommands.cut);
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        return bos.toByteArray();
    }
    /**
     * Callbacks from the print junction. Each one moves its view change onto the main thread with
     * runOnUiThread, because views may only be touched there; when already on that thread, the
     * change runs at once.
     */
    PrinterInterface printerInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button is hidden at start and again while connecting, so it cannot be
                    // tapped for a second print during a job.
                    printButton.hide();
                }
            });
            LogUtils.i("onStart");
        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printButton.hide();
                }
            });
            LogUtils.i("onConnectingPrinter");
        }

        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a successful print the button reappears one second later rather than
                    // at once.
                    printButton.postDelayed(() -> printButton.show(), 1000);
                }
            });
            LogUtils.i("onCompleted");
        }

        @Override
        public void onError(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On error the button returns immediately, and the printer's message is shown
                    // in a snackbar anchored to it.
                    printButton.show();
                    AlertUtils.showErrorSnackBar(printButton, "Error connecting printer : (" + msg + ")");
                }
            });
            LogUtils.i("onError", msg);
        }
    };

    /**
     * Builds a header cell: null text becomes empty, underscores turn into spaces, and the title
     * background drawable is applied.
     */
    private TextView getTextViewForHeader(int id, String text,int color, int fontStyle, int bgColor) {
        TextView textView = new TextView(SummaryActivity.this);
        textView.setId(id);
        if (text != null)
            textView.setText(text.replace("_", " "));
        else
            textView.setText("");
        textView.setTextColor(color);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(16);
        textView.setTypeface(ResourcesCompat.getFont(SummaryActivity.this, R.font.lato_regular), fontStyle);
        textView.setBackgroundResource(R.drawable.table_title_bg);
        return textView;
    }
    /**
     * Same as the header builder, except the text is used as given and the data-cell background
     * drawable is applied.
     */
    private TextView getTextView(int id, String text,int color, int fontStyle, int bgColor) {
        TextView textView = new TextView(SummaryActivity.this);
        textView.setId(id);
        if (text != null)
            textView.setText(text);
        else
            textView.setText("");
        textView.setTextColor(color);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(16);
        textView.setTypeface(ResourcesCompat.getFont(SummaryActivity.this, R.font.lato_regular), fontStyle);
        textView.setBackgroundResource(R.drawable.table_data_bg);
        return textView;
    }

    private void fillSummary() {
        // Each step runs its own query and fills its own views, and all of them run on the calling
        // thread. A query that throws stops the steps after it, leaving those sections showing the
        // previous results.
        fillTotalValue();
        fillBillTypesSummary();
        fillPaymentTypesSummary();
        fillCustomersCount();
        fillTopItems();
        fillTopCategories();
        fillUserWiseSummary();
        fillTaxSummary();
        fillNonCommercialSummary();
    }

    @Override
    protected void onResume() {
        // Every resume schedules a refresh half a second later: the first after onCreate, and
        // again after returning from another screen or from the print flow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillSummary();
            }
        }, 500);

        super.onResume();
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it posts to
     * the main thread's looper and fillSummary runs on the UI thread.
     */
    final Handler handler = new Handler();

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow is handled as a back press rather than by navigating to a
        // parent activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
