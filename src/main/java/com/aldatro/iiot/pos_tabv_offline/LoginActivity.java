/*
 * Signs a user in, first against the admin credentials in shared preferences and then against the
 * employee table. On success it fills the AppData employee fields and opens MainActivity. onCreate
 * shows any "error" extra, runs FirstLoad, creates the helpers and loads app data before building
 * the views. It then picks the login icon from the stored business type. If the device year is
 * before 2000, a dialog points to the system date settings, and the year is checked again each
 * time that screen returns.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.FirstLoad;
import com.aldatro.iiot.helper.LoadAppData;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.model.LoginUser;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.KeyboardUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.aldatro.iiot.utils.StringUtils;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    EditText username, password;
    Button loginButton;
    ImageView loginIcon;

    SoundUtils soundUtils;
    MySharedPrefs sharedPrefs;
    DBHelper dbHelper;

    String tag = getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initializeClasses();

        loadAppData();

        initializeViews();

        listeners();

        setupViews();

        if (!isValidDate()) {
            showDateIncorrectAlert();
        }

    }

    private void initializeClasses() {

        String errorMessage = getIntent().getStringExtra("error");
        // The alert shows only when the extra is present and non-empty.
        if (errorMessage!=null) {
            if (!errorMessage.isEmpty()) {
                AlertUtils.showSimpleAlert(this,"Error occurred",errorMessage);
            }
        }

        // Runs before dbHelper and sharedPrefs are created and before loadAppData is called.
        new FirstLoad(this).firstLoad();

        dbHelper = new DBHelper(this);
        sharedPrefs = new MySharedPrefs(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginButton = findViewById(R.id.loginButton);
        loginIcon = findViewById(R.id.loginIcon);

    }

    private void listeners() {

        loginButton.setOnClickListener(view -> {

            // emptyCheck does not trim, so whitespace-only input passes here. It then becomes
            // empty after the trim in the validate methods.
            if (emptyCheck()) {
                validateAdmin();
            } else {
                LogUtils.i(tag,"Empty username, password ");
            }

        });

        // Hides the icon while the soft keyboard is open and shows it again when the keyboard
        // closes.
        KeyboardUtils.addKeyboardToggleListener(this, isKeyboardOpen -> {
            if (isKeyboardOpen){
                loginIcon.setVisibility(View.GONE);
            } else {
                loginIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    private void validateAdmin() {

        String username = this.username.getText().toString().trim();
        String password = this.password.getText().toString().trim();

        // The username must match the stored admin username exactly, case included. A wrong admin
        // password gives an error and never falls through to the employee lookup. Only a non-admin
        // username reaches validateUser.
        if (username.equals(sharedPrefs.getString("adminUsername"))) {
            if (StringUtils.matchesPassword(password, sharedPrefs.getString("adminPassword"))) {

                AppData.employeeCode = "Admin";
                AppData.employeeName = "Admin";
                AppData.employeeDesignation = "Admin";
                AppData.employeeDepartment = "Admin";
                // The admin always gets the "root" rights group, whereas employees take theirs
                // from their database row.
                AppData.employeeRightsGroup = "root";

                LogUtils.i(tag,"Admin login successful");
                proceedToDashboard();
            } else {
                this.password.setError("Incorrect password!");
            }
        } else {
            validateUser();
        }

    }

    private void setupViews() {

        String businessType = sharedPrefs.getString("businessType");

        // Matches exact stored strings. Any value not listed falls to the default icon.
        switch (businessType) {
            case "Ice cream outlet":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ice_cream));
                break;
            case "Meat shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_meat_shop));
                break;
            case "Coffee shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_coffee_shop));
                break;
            case "Restaurant":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_restaurant));
                break;
            case "Fruits & vegetables shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fruits));
                break;
            default:
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bakkery));
                break;
        }
    }

    private void validateUser() {

        String username = this.username.getText().toString().trim();
        String password = this.password.getText().toString().trim();

        // A null result means no employee has that trimmed username. An inactive employee is
        // refused before the password is checked.
        LoginUser loginUser = dbHelper.getEmployee(username);

        if (loginUser!=null) {

            boolean isActive = loginUser.isActive();

            /*User is active*/
            if (isActive) {

                /*check password*/
                if (StringUtils.matchesPassword(password, loginUser.getPassword())) {

                    AppData.employeeCode = loginUser.getEmployeeCode();
                    AppData.employeeName = loginUser.getEmployeeName();
                    AppData.employeeDesignation = loginUser.getDesignation();
                    AppData.employeeDepartment = loginUser.getDepartment();
                    AppData.employeeRightsGroup = loginUser.getRightsGroup();

                    LogUtils.i(tag,"User login successful, "+ AppData.employeeName);

                    proceedToDashboard();

                } else {
                    this.password.setError("Incorrect password!");
                }

            } else {
                AlertUtils.showErrorSnackBar(loginButton,"User access denied!");
            }

        } else {
            this.username.setError("Invalid username!");
        }

    }

    /**
     * Clears the form and refocuses the username field. LoginActivity is not finished, so going
     * back from the dashboard shows an empty login form.
     */
    public void proceedToDashboard() {

        username.setText("");
        password.setText("");
        username.requestFocus();

        soundUtils.playPowerOn();

        startActivity(new Intent(LoginActivity.this, MainActivity.class));

    }

    private boolean emptyCheck() {
        return !username.getText().toString().isEmpty() && !password.getText().toString().isEmpty();
    }

    private void loadAppData() {
        new LoadAppData(this).loadAll();
    }

    public boolean isValidDate() {
        // Reads the device year as an integer. Any year below 2000 fails the check and brings up
        // the date alert.
        int year = MathUtils.getInt(CalenderUtils.getCurrentDate("yyyy"));
        LogUtils.i(tag,"Device year :"+year);
        return year>=2000;
    }

    public void showDateIncorrectAlert() {

        // The dialog cannot be cancelled by back or an outside touch and fills the window width.
        // Only its two buttons close it.
        Dialog builder = new Dialog(this);
        builder.setCancelable(false);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.date_incorrect_alert);
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;


        TextView message = builder.findViewById(R.id.alertMessage);
        Button confirmButton = builder.findViewById(R.id.confirmButton);
        Button cancelButton = builder.findViewById(R.id.cancelButton);

        String s="Device's date and time ("+CalenderUtils.getCurrentDate()+") is incorrect.";
        message.setText(s);

        confirmButton.setOnClickListener(v -> {
            // Starts the date settings screen for a result so that onActivityResult runs on return
            // and checks the year again.
            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
            builder.dismiss();
        });

        // Cancel only dismisses the dialog; login stays available with the wrong date.
        cancelButton.setOnClickListener(v -> builder.dismiss());

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-checks on every return, whatever the request code, so the alert keeps coming back
        // until the year is 2000 or later.
        if (!isValidDate()) {
            showDateIncorrectAlert();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
