/*
 * Shows the signed-in employee's profile from the local database and lets them change their
 * password in a dialog. onCreate runs the setup steps in a fixed order: helpers are built, views
 * bound, the button listener attached, then setupViews loads the record for AppData.employeeCode.
 * setupViews picks the mode: a found employee fills every field, no record with the name "Admin"
 * sets isAdmin and fills only code, name and username, and any other case disables the
 * change-password button. The dialog's confirm handler reads isAdmin to decide whether the
 * password is checked against and written to shared preferences or the employee's database record.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.model.EmployeeModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.aldatro.iiot.utils.StringUtils;

import java.util.Objects;

public class UserProfileActivity extends AppCompatActivity {
    TextView employeeCode, employeeName, employeeGender, employeeBloodGroup, email, mobile, department, designation, dateOfJoin, username, emergencyContact, emergencyMobile;
    Button changePasswordButton;
    DBHelper dbHelper;
    EmployeeModel employeeModel;
    /**
     * Set only in setupViews and read by the confirm handler to pick the shared-preferences path
     * over the database path.
     */
    boolean isAdmin = false;
    SoundUtils soundUtils;
    MySharedPrefs sharedPrefs;
    /**
     * Minimum length of the trimmed new password; with 1, any non-empty password passes, e.g. "
     * " trims to "" (length 0) and is rejected.
     */
    public static int minPasswordLength = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Helpers must exist before setupViews, which uses dbHelper and sharedPrefs, and views
        // must be bound before listeners attaches to changePasswordButton.
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
        sharedPrefs = new MySharedPrefs(this);
    }

    private void initializeViews() {
        // Throws if the theme provides no action bar; enables the up arrow handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("My Profile");
        employeeCode = findViewById(R.id.employeeCode);
        employeeName = findViewById(R.id.employeeName);
        employeeGender = findViewById(R.id.employeeGender);
        employeeBloodGroup = findViewById(R.id.employeeBloodGroup);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        department = findViewById(R.id.department);
        designation = findViewById(R.id.designation);
        dateOfJoin = findViewById(R.id.dateOfJoin);
        mobile = findViewById(R.id.mobile);
        username = findViewById(R.id.username);
        emergencyContact = findViewById(R.id.emergencyContact);
        emergencyMobile = findViewById(R.id.emergencyMobile);
        changePasswordButton = findViewById(R.id.changePasswordButton);
    }

    private void listeners() {
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playPop();
                showChangePasswordAlert();
            }
        });
    }

    private void setupViews() {
        // May return null, which is what routes the code to the admin or disabled branch below.
        employeeModel = dbHelper.retrieveEmployee(AppData.employeeCode);
        if (employeeModel != null) {
            employeeCode.setText(employeeModel.getEmployeeCode());
            employeeName.setText(employeeModel.getEmployeeName());
            employeeGender.setText(employeeModel.getGender());
            employeeBloodGroup.setText(employeeModel.getBloodGroup());
            email.setText(employeeModel.getEmail());
            mobile.setText(employeeModel.getMobile());
            username.setText(employeeModel.getUsername());
            department.setText(employeeModel.getDepartment());
            designation.setText(employeeModel.getDesignation());
            dateOfJoin.setText(employeeModel.getDateOfJoin());
            mobile.setText(employeeModel.getMobile());
            emergencyContact.setText(employeeModel.getEmergencyContact());
            emergencyMobile.setText(employeeModel.getEmergencyMobile());
        } else if (AppData.employeeName.equals("Admin")) {
            isAdmin = true;
            employeeCode.setText(AppData.employeeCode);
            employeeName.setText(AppData.employeeName);
            username.setText(sharedPrefs.getString("adminUsername"));
        } else {
            // Keeps the dialog from opening here, since the non-admin confirm path reads
            // employeeModel, which is null in this branch.
            changePasswordButton.setEnabled(false);
        }
    }

    private void showChangePasswordAlert() {
        // A fresh dialog is built on every click, so its fields always start empty.
        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.change_password_alert);
        // Stretches the dialog to the full screen width.
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        final EditText oldPassword = builder.findViewById(R.id.oldPassword);
        final EditText newPassword = builder.findViewById(R.id.newPassword);
        final EditText confirmNewPassword = builder.findViewById(R.id.confirmNewPassword);
        Button confirmButton = builder.findViewById(R.id.confirmButton);
        Button cancelButton = builder.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so " abc " is checked and stored as "abc" with length 3.
                String oldPass = oldPassword.getText().toString().trim();
                String newPass = newPassword.getText().toString().trim();
                String cNewPass = confirmNewPassword.getText().toString().trim();

                // Checks run in order (old password, length, confirmation); the first failure sets
                // an error on that field and leaves the dialog open.
                if (isAdmin) {
                    if (StringUtils.matchesPassword(oldPass, sharedPrefs.getString("adminPassword"))) {
                        if (newPass.length() >= minPasswordLength) {
                            if (newPass.equals(cNewPass)) {
                                try {
                                    // The new password goes through StringUtils.hashPassword
                                    // before storage, and the next change checks the typed old
                                    // password against this stored value via matchesPassword; any
                                    // exception shows an error and keeps the dialog open.
                                    sharedPrefs.putString("adminPassword", StringUtils.hashPassword(newPass));
                                    // The snackbar is anchored to the activity's button, since the
                                    // dialog is dismissed right after.
                                    AlertUtils.showSuccessSnackBar(changePasswordButton, "Password changed successfully!");
                                    builder.dismiss();
                                } catch (Exception e) {
                                    AlertUtils.showErrorSnackBar(changePasswordButton, "Error occurred. Try again later!");
                                }
                            } else confirmNewPassword.setError("Please make sure your passwords match");
                        } else
                            newPassword.setError("Password must contain minimum " + minPasswordLength + " letters");
                    } else oldPassword.setError("Incorrect password");
                } else {
                    if (StringUtils.matchesPassword(oldPass, employeeModel.getPassword())) {
                        if (newPass.length() >= minPasswordLength) {
                            if (newPass.equals(cNewPass)) {
                                // Returns the number of updated rows; 0 is treated as a failure
                                // and the dialog stays open.
                                int updated_records = dbHelper.changeEmployeePassword(employeeModel.getEmployeeMasterID(), newPass);
                                if (updated_records > 0) {
                                    // Reloads the record so a second change on this screen checks
                                    // the old password against the newly stored value.
                                    employeeModel = dbHelper.retrieveEmployee(AppData.employeeCode);
                                    AlertUtils.showSuccessSnackBar(changePasswordButton, "Password changed successfully!");
                                    builder.dismiss();
                                } else {
                                    AlertUtils.showErrorSnackBar(changePasswordButton, "Error occurred. Try again later!");
                                }
                            } else confirmNewPassword.setError("Please make sure your passwords match");
                        } else
                            newPassword.setError("Password must contain minimum " + minPasswordLength + " letters");
                    } else oldPassword.setError("Incorrect password");
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards whatever was typed; the dialog can also be closed by back or an outside
                // tap because it is cancelable.
                builder.dismiss();
            }
        });


        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the action-bar up arrow behave like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
