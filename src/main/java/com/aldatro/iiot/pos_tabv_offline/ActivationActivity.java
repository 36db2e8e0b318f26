/*
 * Obtains a trial licence for this device and then hands over to registration. The button handler
 * checks the email and posts it, together with the device id and device details, as JSON through
 * the shared Volley queue. setResponse copies the returned licence fields into the static AppData
 * fields. validateLicence then checks those fields against the product code, this device and
 * today's date, saves them to shared preferences and starts RegistrationActivity. When the
 * preferences already mark a free trial, setupViews locks the form to the stored email and shows
 * the stored licence number. Every request carries one tag, so onStop can cancel them all
 * together.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.DeviceId;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.http.VolleyHelper;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.KeyboardUtils;
import com.aldatro.iiot.utils.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationActivity extends AppCompatActivity {
    /**
     * Used as the tag on every request queued here, so cancelAll in onStop removes them as a
     * group.
     */
    private static final String TRAIL_REQUEST = "TrailRequest";
    public static final String tag = "Activation";
    Button activateFreeTrail;
    VolleyHelper volleyHelper;
    MySharedPrefs sharedPrefs;
    EditText username;
    EditText email;
    ProgressBar loadingProgressBar;
    ImageView appIcon;
    /**
     * Set in setupViews from DeviceId. It is sent as Device_Code and later compared with the
     * device code the server returns, so it must be set before any request is made.
     */
    String deviceID = "";
    TextView licenceNumber;
    RelativeLayout alreadyActivatedLayout;
    TextView getFreeTrialText;
    TextView appTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the theme to apply. The
        // views must also be found before listeners and setupViews use them.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        volleyHelper = VolleyHelper.getInstance(this);
        sharedPrefs = new MySharedPrefs(this);
    }

    private void initializeViews() {
        username = findViewById(R.id.username);
        email = findViewById(R.id.email);
        activateFreeTrail = findViewById(R.id.activateFreeTrail);
        appIcon = findViewById(R.id.appIcon);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        licenceNumber = findViewById(R.id.licenceNumber);
        alreadyActivatedLayout = findViewById(R.id.alreadyActivatedLayout);
        getFreeTrialText = findViewById(R.id.getFreeTrialText);
        appTag = findViewById(R.id.app_tag);
    }

    private void listeners() {
        activateFreeTrail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked in two steps, empty and then format, and each failure puts
                // an error on the field instead of sending a request. The username field is not
                // checked here.
                if (!email.getText().toString().isEmpty()) {
                    if (StringUtils.isValidEmail(email.getText().toString())) {
                        activateTrail();
                    } else {
                        email.setError("Invalid email address");
                    }
                } else {
                    email.setError("Enter email address");
                }
            }
        });

        // Hides the icon and tag while the soft keyboard is visible and shows them again once it
        // is hidden.
        KeyboardUtils.addKeyboardToggleListener(ActivationActivity.this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    appIcon.setVisibility(View.INVISIBLE);
                    appTag.setVisibility(View.INVISIBLE);
                } else {
                    appIcon.setVisibility(View.VISIBLE);
                    appTag.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupViews() {
        deviceID = DeviceId.id(this);
        // An existing trial disables the email field and fills it with the stored address, so a
        // request to extend the trial is sent with the same email. Otherwise only the get-trial
        // text is shown.
        if (sharedPrefs.getBoolean("isFreeTrial")) {
            email.setEnabled(false);
            email.setText(sharedPrefs.getString("userEmail"));
            activateFreeTrail.setText("Extend free trail");
            alreadyActivatedLayout.setVisibility(View.VISIBLE);
            getFreeTrialText.setVisibility(View.GONE);
            licenceNumber.setText(sharedPrefs.getString("licenceNumber"));
        } else {
            getFreeTrialText.setVisibility(View.VISIBLE);
            alreadyActivatedLayout.setVisibility(View.GONE);
        }
    }

    private void activateTrail() {
        // Returns before the button is disabled, so the user can tap again once connected.
        if (!GeneralUtils.isNetworkConnected(this)) {
            AlertUtils.showErrorSnackBar(activateFreeTrail, "Internet connection unavailable");
            return;
        }

        // Trimmed so that spaces typed around the address are not sent.
        final String emailId = email.getText().toString().trim();

        JSONObject request = new JSONObject();
        // A failed put is only printed, and the request is still sent with whatever fields were
        // added.
        try {
            request.put("Product_Code", "ANDPOSTABVO");
            request.put("Device_Code", deviceID);
            request.put("Email", emailId);
            request.put("Device_Type", "Android");
            request.put("Device_Detail", DeviceId.getDeviceInfo().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The spinner is shown and the button disabled so the request cannot be sent twice. The
        // error listener and the failure branches of setResponse undo both.
        loadingProgressBar.setVisibility(View.VISIBLE);
        activateFreeTrail.setEnabled(false);
        // Because the request body is non-null, this Volley constructor sends a POST with the JSON
        // as its body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest("https://licence.vendor.example/api/TrialLicence/ActivateLicence",
                request, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The server reply is handled before it is logged.
                setResponse(response);
                LogUtils.i("Response", String.valueOf(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the button and hides the spinner before showing the toast, so the user
                // can retry straight away.
                activateFreeTrail.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                AlertUtils.showToast(ActivationActivity.this, error.getMessage() + ", Unable to activate free trail");
            }
        });

        jsonObjReq.setTag(TRAIL_REQUEST);
        volleyHelper.addToRequestQueue(jsonObjReq);

    }

    /**
     * Expects a "result" object holding all seven licence keys. getString throws JSONException on
     * the first missing key; the catch then restores the button and shows a snackbar. AppData
     * fields assigned before that key keep their new values.
     */
    private void setResponse(JSONObject response) {
        try {
            if (null != response) {
                JSONObject jsonObject = response.getJSONObject("result");
                AppData.licenceNumber = jsonObject.getString("Licence_Number");
                AppData.productSerial = jsonObject.getString("Product_Code");
                AppData.licencedDevice = jsonObject.getString("Device_Code");
                AppData.userEmail = jsonObject.getString("Email");
                AppData.activatedDate = jsonObject.getString("Activation_Date");
                AppData.expiryDate = jsonObject.getString("Expiry_Date");
                AppData.licenceType = jsonObject.getString("Licence_Type");
                // Validation reads the values just stored in AppData, not its argument.
                validateLicence(null);
            } else {
                activateFreeTrail.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            activateFreeTrail.setEnabled(true);
            loadingProgressBar.setVisibility(View.GONE);
            AlertUtils.showErrorSnackBar(activateFreeTrail, "Something went wrong, try again later!");
        }
    }

    /**
     * Note : This method is unused
     * This method registers the trial licence details with the partner server.
     */
    @Deprecated
    private void updatePartnerDetails() {
        JSONObject request = new JSONObject();
        try {
            request.put("Licence_Number", AppData.licenceNumber);
            request.put("Licence_Type", AppData.licenceType);
            request.put("Product_Code", "ANDPOSTABVO");
            request.put("Product_Name", "POS TABV OFFLINE");
            request.put("Device_Code", AppData.licencedDevice);
            request.put("Device_Type", "Android");
            request.put("Device_Detail", DeviceId.getDeviceInfo().toString());
            request.put("Email", AppData.userEmail);
            request.put("Activation_Date", CalenderUtils.convertDateFormat(AppData.activatedDate, "dd-MM-yyyy", "yyyy-MM-dd"));
            request.put("Expiry_Date", CalenderUtils.convertDateFormat(AppData.expiryDate, "dd-MM-yyyy", "yyyy-MM-dd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("Partner update request :" + request);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest("https://partner.vendor.example/api/TrialLicence/Register",
                request, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                activateFreeTrail.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                validateLicence(response);
                LogUtils.i("Partner Response", String.valueOf(response));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                activateFreeTrail.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                validateLicence(null);
            }
        });
        jsonObjReq.setTag(TRAIL_REQUEST);
        volleyHelper.addToRequestQueue(jsonObjReq);
    }

    /**
     * A licence is valid only if product serial and expiry are non-null, the serial equals the
     * product code exactly, the device code matches this device ignoring case, and today is before
     * the expiry date. Only a valid licence is saved and leads to registration.
     */
    public boolean validateLicence(JSONObject response) {
        boolean isValidLicence = false;
        if (AppData.productSerial != null && AppData.expiryDate != null) {
            if (AppData.productSerial.equals("ANDPOSTABVO") && deviceID.equalsIgnoreCase(AppData.licencedDevice)) {
                // Both dates go through the same day-level pattern, so times of day never affect
                // the comparison.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                try {
                    // Today is formatted and parsed again so it matches the expiry date at day
                    // precision. An expiry that cannot be parsed throws, and the licence stays
                    // invalid.
                    Date currentDate = sdf.parse(CalenderUtils.getCurrentDate("dd-MM-yyyy"));
                    Date expireDate = sdf.parse(AppData.expiryDate);

                    // before is strict, so an expiry date equal to today counts as used up and not
                    // valid.
                    if (currentDate.before(expireDate)) {
                        // The form is cleared only after a successful check.
                        username.setText("");
                        email.setText("");
                        try {
                            // The licence fields are written under the keys that setupViews reads
                            // when the screen next opens. The isFreeTrial flag goes last, after
                            // the fields it refers to.
                            sharedPrefs.putString("licenceNumber", AppData.licenceNumber);
                            sharedPrefs.putString("productSerial", AppData.productSerial);
                            sharedPrefs.putString("userEmail", AppData.userEmail);
                            sharedPrefs.putString("activationDate", AppData.activatedDate);
                            sharedPrefs.putString("expiryDate", AppData.expiryDate);
                            sharedPrefs.putString("licenceType", AppData.licenceType);
                            sharedPrefs.putString("licencedDevice", AppData.licencedDevice);
                            sharedPrefs.putBoolean("isFreeTrial", true);
                        } catch (Exception ignore) {
                        }
                        // Reaching this line is the only way the method returns true and starts
                        // registration.
                        isValidLicence = true;
                    } else {
                        AlertUtils.showErrorSnackBar(activateFreeTrail, "You have used up your free trail!");
                    }
                } catch (Exception e) {
                    // an unparsable date leaves the licence invalid
                }
            } else {
                // Shown when the product code or the device code does not match, before any date
                // is checked.
                AlertUtils.showErrorSnackBar(activateFreeTrail, "Invalid licence!");
            }
        } else {
            // Reached when setResponse never filled these fields, so nothing is shown to the user.
            LogUtils.i("Activation", "product serial or exp date is null");
        }
        if (isValidLicence) {
            proceedToRegistration();
        }
        return isValidLicence;
    }


    public void proceedToRegistration() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        // CLEAR_TASK together with NEW_TASK removes this screen from the back stack, so Back from
        // registration does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        // Cancelling by tag before super.onStop stops queued or in-flight licence requests from
        // delivering callbacks that would touch this stopped screen's views.
        volleyHelper.getRequestQueue().cancelAll(TRAIL_REQUEST);
        super.onStop();
    }
}
