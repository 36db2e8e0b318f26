/*
 * Settings screen for backing up and restoring the local database, and, for root or Admin users,
 * for deleting transactions within a chosen date range. Backup and restore first check that
 * storage is writable; if it is not, they request the write permission with code 30. Restore picks
 * a file through a chooser with request code 10, and onActivityResult imports it. The range is
 * kept in fromDate and toDate as yyyy-MM-dd strings, set to today in setupViews and changed by the
 * date pickers. onDelete counts the matching transactions on a background thread and asks for
 * confirmation, and then deleteTransactions removes them on another thread.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.Backup;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class DBSettingsActivity extends AppCompatActivity {

    TextView backup, restore, clearTransactions;
    EditText fromDateText, toDateText;
    LinearLayout clearDatesLayout;
    MaterialButton deleteButton;
    View clearUnderline;

    DBHelper dbHelper;
    DatePickerDialog datePickerDialog;
    SoundUtils soundUtils;

    /**
     * Selected range as yyyy-MM-dd strings; the two text fields show the same dates reformatted by
     * CalenderUtils.getDateMonthYear.
     */
    String fromDate,toDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbsettings);
        initializeClasses();
        initializeViews();
        listeners();
        // setupViews comes last because it writes into the views that initializeViews looks up.
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Backup & Restore");
        backup = findViewById(R.id.backup);
        restore = findViewById(R.id.restore);
        clearTransactions = findViewById(R.id.clearTransactions);
        clearDatesLayout = findViewById(R.id.clearDatesLayout);
        fromDateText = findViewById(R.id.fromDate);
        toDateText = findViewById(R.id.toDate);
        deleteButton = findViewById(R.id.deleteButton);
        clearUnderline = findViewById(R.id.clearUnderline);
    }

    private void listeners() {
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playPop();
                // A writable storage check gates the confirmation dialog; without it, only the
                // permission request is made and the dialog is not shown.
                if (GeneralUtils.isStorageWritable(DBSettingsActivity.this))
                    backupAlert();
                else
                    requestStoragePermission();
            }
        });

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playPop();
                if (GeneralUtils.isStorageWritable(DBSettingsActivity.this))
                    restoreAlert();
                else
                    requestStoragePermission();
            }
        });

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date every time, not on the date chosen before.
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                datePickerDialog = new DatePickerDialog(DBSettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months start at 0, so 1 is added, and month and day are
                        // padded to two digits; e.g. month 0 and day 5 give "-01-05" after the
                        // year.
                        fromDate = year+"-"+MathUtils.addLeadingZero((month+1),2)+"-"+MathUtils.addLeadingZero(day,2);
                        fromDateText.setText(CalenderUtils.getDateMonthYear(fromDate));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.setMessage("Choose From Date");
                datePickerDialog.show();
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                datePickerDialog = new DatePickerDialog(DBSettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        toDate = year+"-"+MathUtils.addLeadingZero((month+1),2)+"-"+MathUtils.addLeadingZero(day,2);
                        toDateText.setText(CalenderUtils.getDateMonthYear(toDate));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.setMessage("Choose To Date");
                datePickerDialog.show();
            }
        });

        deleteButton.setOnClickListener(view -> onDelete());

        // Expands or collapses the date-range section and swaps the arrow icon to match.
        clearTransactions.setOnClickListener(view -> {
            if (clearDatesLayout.getVisibility() == View.VISIBLE) {
                clearTransactions.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                clearDatesLayout.setVisibility(View.GONE);
            }
            else {
                clearTransactions.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                clearDatesLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupViews() {
        fromDate = CalenderUtils.getCurrentDate("yyyy-MM-dd");
        toDate = CalenderUtils.getCurrentDate("yyyy-MM-dd");

        fromDateText.setText(CalenderUtils.getDateMonthYear(fromDate));
        toDateText.setText(CalenderUtils.getDateMonthYear(toDate));

        // Managers can still back up, but cannot restore.
        if (AppData.employeeRightsGroup.equalsIgnoreCase("Manager"))
            restore.setEnabled(false);

        // Only root and Admin, in any letter case, see the transaction-clearing option and its
        // divider.
        if (AppData.employeeRightsGroup.equalsIgnoreCase("root") || AppData.employeeRightsGroup.equalsIgnoreCase("Admin")) {
            clearTransactions.setVisibility(View.VISIBLE);
            clearUnderline.setVisibility(View.VISIBLE);
        }
        else {
            clearUnderline.setVisibility(View.GONE);
            clearTransactions.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation dialog for backup; confirming runs Backup.exportDB on the UI thread and shows
     * its returned message in a snackbar that stays until dismissed.
     */
    private void backupAlert() {
        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.backup_confirmation_alert);
        // Stretches the dialog window to the full screen width.
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        Button bt_continue = builder.findViewById(R.id.confirmButton);
        Button bt_cancel = builder.findViewById(R.id.cancelButton);
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = Backup.exportDB();
                AlertUtils.showSnackBar(restore, message, Snackbar.LENGTH_INDEFINITE);
                builder.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirmation dialog for restore; confirming only opens the file chooser, and the import
     * itself happens in onActivityResult.
     */
    private void restoreAlert() {
        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.restore_confirmation_alert);
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        Button bt_continue = builder.findViewById(R.id.confirmButton);
        Button bt_cancel = builder.findViewById(R.id.cancelButton);
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileManager();
                builder.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs a query against the restored database to see whether it can be read; a normal result is
     * only logged, while an exception message is shown to the user.
     */
    public void verifyRestoredData() {
        try {
            LogUtils.d("Restore check, org code returns : " + dbHelper.getOrganizationCode());
        } catch (Exception e) {
            AlertUtils.showErrorSnackBar(restore, e.getMessage());
        }
    }

    /**
     * The transaction IDs are read off the UI thread, and the dialog or error is then shown back
     * on the UI thread.
     */
    private void onDelete() {
        new Thread(() -> {
            ArrayList transactions = dbHelper.getTransactionIds(fromDate, toDate);
            runOnUiThread(() -> {
                // An empty range shows an error snackbar instead of the confirmation dialog.
                if (transactions.size() > 0)
                    showDeleteTransactionsWarning(transactions.size());
                else
                    AlertUtils.showErrorSnackBar(restore, "No transactions found!");
            });
        }).start();
    }

    private void showDeleteTransactionsWarning(int transactionsSize) {
        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.transactions_delete_alert);
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        Button bt_continue = builder.findViewById(R.id.confirmButton);
        Button bt_cancel = builder.findViewById(R.id.cancelButton);
        TextView alertMessage = builder.findViewById(R.id.alertMessage);
        // The warning string is formatted with the number of transactions found.
        alertMessage.setText(getString(R.string.clear_transactions_warning, transactionsSize));

        bt_continue.setOnClickListener(view -> {
            deleteTransactions();
            builder.dismiss();
        });
        bt_cancel.setOnClickListener(view -> builder.dismiss());
        builder.show();
    }

    /**
     * Deletes on a background thread using fromDate and toDate as they stand when the thread runs,
     * then shows the returned row count on the UI thread.
     */
    private void deleteTransactions() {
        new Thread(() -> {
            int count = dbHelper.deleteTransactions(fromDate, toDate);
            runOnUiThread(() -> AlertUtils.showSuccessSnackBar(clearDatesLayout,
                    count + " transactions cleared"));
        }).start();
    }

    private void requestStoragePermission() {
        // Code 30 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
    }

    public void openFileManager() {
        Intent intent = new Intent();
        // Any file type can be picked; the request code 10 is matched in onActivityResult.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File "), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                if (data != null) {
                    // The content URI is turned into a file path; if this gives null, nothing is
                    // imported and no message is shown.
                    String path = GeneralUtils.getPath(this, data.getData());
                    if (path != null) {
                        String message = Backup.importFromDB(path);
                        AlertUtils.showSnackBar(restore, message, Snackbar.LENGTH_INDEFINITE);
                        // Success is detected by the word "restored" in the message returned by
                        // Backup.importFromDB, and only then is the restored database checked.
                        if (message.contains("restored"))
                            verifyRestoredData();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Another request code, an empty result or a denial plays a sound and shows the error; a
        // grant produces no message here.
        if (requestCode != 30 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            soundUtils.playAccessDenied();
            AlertUtils.showErrorSnackBar(restore,"Unable to access storage. Permission denied!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
