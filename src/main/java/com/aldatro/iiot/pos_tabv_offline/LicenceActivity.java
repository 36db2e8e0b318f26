/*
 * Gates entry to the app on a licence tied to this device. At startup it copies the stored licence
 * fields from shared preferences into the global AppData and shows the device ID. Unless a licence
 * extension is in progress, it re-checks that stored licence and moves on to registration if it
 * passes. The activate button POSTs the key, email and device details as JSON. The "result" object
 * in the reply is copied into AppData and put through the same check, which saves the fields on
 * success. Requests carry one tag so onStop can cancel them, and onDestroy clears the extension
 * flag.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.DeviceId;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.http.VolleyHelper;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.StringUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceActivity extends AppCompatActivity {

    TextView deviceCode;
    EditText email, licenceKey;
    ImageButton pasteLicenceButton;
    Button activateButton, freeTrialButton;
    CardView freeTrailCard;
    ProgressBar loadingProgressBar;


    String clipboardLabel = "clipData";

    MySharedPrefs sharedPrefs;
    VolleyHelper volleyHelper;
    ClipboardManager clipboardManager;
    ClipData clipData;

    String tag = getClass().getSimpleName();

    String deviceID;

    /**
     * Set to true only by the activate button. When validation then passes, it is what turns
     * "isFreeTrial" off in preferences. Validating stored data alone leaves that preference as it
     * is.
     */
    boolean isWorkLicence = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
      super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licence);

        LogUtils.i(tag,"onCreate");

        // When the activity is not the root of its task and no extension was asked for, it closes
        // at once. Only a task-root launch or an extension request shows this screen.
        if (!isTaskRoot()) {
            LogUtils.i(tag,"opened from shortcut");
            if (!AppData.isExtendLicence) {
                finish();
                return;
            }
        }

        // The order matters: setupViews reads sharedPrefs, and listeners needs the views.
        // validateLicence needs deviceID, which is set only in setupViews, so it must run last.
        initializeClasses();

        initializeViews();

        listeners();

        setupViews();

        if (!AppData.isExtendLicence) {
            LogUtils.i(tag,"not extend licence");
            validateLicence(null);
        }

    }


    private void initializeClasses() {
        sharedPrefs = new MySharedPrefs(this);
        volleyHelper=VolleyHelper.getInstance(this);
    }

    private void initializeViews() {
        licenceKey = findViewById(R.id.licenceKey);
        pasteLicenceButton = findViewById(R.id.pasteLicenceButton);
        activateButton = findViewById(R.id.activateButton);
        freeTrialButton = findViewById(R.id.freeTrialButton);
        freeTrailCard = findViewById(R.id.freeTrailCard);
        email = findViewById(R.id.email);
        deviceCode = findViewById(R.id.deviceCode);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }

    private void listeners() {

        pasteLicenceButton.setOnClickListener(view -> pasteFromClipboard());

        activateButton.setOnClickListener(view -> {
            isWorkLicence = true;
            activateLicence();
        });

        freeTrialButton.setOnClickListener(view -> openFreeTrail());

    }

    private void setupViews() {
        /**
         * get stored licence data
         */
        AppData.licenceNumber= sharedPrefs.getString("licenceNumber");
        AppData.productSerial= sharedPrefs.getString("productSerial");
        AppData.expiryDate= sharedPrefs.getString("expiryDate");
        AppData.activatedDate= sharedPrefs.getString("activationDate");
        AppData.userEmail= sharedPrefs.getString("userEmail");
        AppData.licencedDevice= sharedPrefs.getString("licencedDevice");
        AppData.licenceType= sharedPrefs.getString("licenceType");

        deviceID = getDeviceID();

        deviceCode.setText("Device ID: "+deviceID);

        email.setText(AppData.userEmail);

        // The default of true keeps the free-trial card visible and the key field empty until a
        // button-driven activation has passed validation once.
        if (!sharedPrefs.getBoolean("isFreeTrial",true)) {
            licenceKey.setText(AppData.licenceNumber);
            freeTrailCard.setVisibility(View.GONE);
        }
    }

    private void openFreeTrail() {
        startActivity(new Intent(LicenceActivity.this, ActivationActivity.class));
    }

    private void activateLicence() {

        // Both fields are trimmed before the empty checks. Only when both are non-empty do the
        // email format and network checks run.
        if (!licenceKey.getText().toString().trim().isEmpty() && !email.getText().toString().trim().isEmpty()) {

            if (!StringUtils.isValidEmail(email.getText().toString().trim())) {
                email.setError("Enter valid email");
                return;
            }

            if (!GeneralUtils.isNetworkConnected(LicenceActivity.this)) {
                AlertUtils.showErrorSnackBar(activateButton,"Internet connection unavailable");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            // Any exception while filling the body is swallowed, and the request is still sent
            // with whichever fields were already put.
            try{
                jsonObject.put("Licence_Number",licenceKey.getText().toString().trim());
                jsonObject.put("Product_Code","ANDPOSTABVO");
                jsonObject.put("Device_Code",DeviceId.id(this));
                jsonObject.put("Email",email.getText().toString().trim());
                jsonObject.put("Device_Type","Android");
                jsonObject.put("Device_Detail",DeviceId.getDeviceInfo().toString());
            }catch (Exception ignored){}

            // The progress bar shows and the button is disabled while the request is in flight, to
            // block repeat submissions. The error listener below restores both, and so do the null
            // and parse-failure paths in setResponse.
            loadingProgressBar.setVisibility(View.VISIBLE);
            activateButton.setEnabled(false);

            JsonObjectRequest request = new JsonObjectRequest("https://licence.vendor.example/api/Licence/ActivateLicence", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject handleResponse) {
                    LogUtils.i(tag,String.valueOf(handleResponse));
                    setResponse(handleResponse);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activateButton.setEnabled(true);
                    loadingProgressBar.setVisibility(View.GONE);
                    LogUtils.e(error);
                    AlertUtils.showToast(LicenceActivity.this,error.getMessage()+ ", Unable to activate licence");
                }
            });

            // With this tag, onStop can cancel the pending request through cancelAll.
            request.setTag(LICENCE_REQUEST);
            volleyHelper.addToRequestQueue(request);

        } else {
            AlertUtils.showErrorSnackBar(activateButton,"Enter licence number and email");
        }

    }

    @SuppressWarnings("unused")
    @Deprecated
    private void updatePartnerDetails() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Licence_Number",AppData.licenceNumber);
            jsonObject.put("Licence_Type",AppData.licenceType);
            jsonObject.put("Product_Code","ANDPOSTABVO");
            jsonObject.put("Product_Name","POS TABV OFFLINE");
            jsonObject.put("Device_Code",AppData.licencedDevice);
            jsonObject.put("Device_Type","Android");
            jsonObject.put("Device_Detail",DeviceId.getDeviceInfo().toString());
            jsonObject.put("Email",AppData.userEmail);
            jsonObject.put("Activation_Date", CalenderUtils.convertDateFormat(AppData.activatedDate,"dd-MM-yyyy","yyyy-MM-dd"));
            jsonObject.put("Expiry_Date", CalenderUtils.convertDateFormat(AppData.expiryDate,"dd-MM-yyyy","yyyy-MM-dd"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("Partner update request :"+jsonObject);

        JsonObjectRequest request = new JsonObjectRequest("https://partner.vendor.example/api/Licence/Register", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                activateButton.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);

                validateLicence(response);
                LogUtils.i("Partner Response",String.valueOf(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                activateButton.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                validateLicence(null);
            }
        });

        request.setTag(LICENCE_REQUEST);
        volleyHelper.addToRequestQueue(request);


    }

    /**
     * Expects a "result" object holding seven string keys. A missing key or object throws
     * JSONException, which is reported as an invalid licence number. AppData fields read before
     * the failing key have already been overwritten by then. On success, the freshly set AppData
     * values go through validateLicence.
     */
    private void setResponse(JSONObject response) {
        if (response==null) {
            activateButton.setEnabled(true);
            loadingProgressBar.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject result = response.getJSONObject("result");
            AppData.licenceNumber=result.getString("Licence_Number");
            AppData.productSerial=result.getString("Product_Code");
            AppData.licencedDevice=result.getString("Device_Code");
            AppData.userEmail=result.getString("Email");
            AppData.activatedDate=result.getString("Activation_Date");
            AppData.expiryDate=result.getString("Expiry_Date");
            AppData.licenceType=result.getString("Licence_Type");

            validateLicence(null);

        } catch (JSONException e) {
            e.printStackTrace();

            activateButton.setEnabled(true);
            loadingProgressBar.setVisibility(View.GONE);
            AlertUtils.showErrorSnackBar(activateButton,"Invalid licence number");
        }
    }

    /**
     * The response argument is never read; only AppData and deviceID are checked. The checks run
     * in turn: serial and expiry must be present, the serial must equal the product code sent in
     * the request, and the licensed device must match this device ignoring case. Today must also
     * be strictly before expiry, so on the expiry day itself before() is false and it reports
     * "Licence expired!". A date that fails to parse is caught silently and leaves isActivated
     * false with no message. On success it clears the inputs, saves every field, then either
     * finishes (extension) or opens registration.
     */
    public boolean validateLicence(JSONObject response) {
        boolean isActivated = false;

        if (AppData.productSerial!=null && AppData.expiryDate!=null) {
            if (AppData.productSerial.equals("ANDPOSTABVO")) {
                if (deviceID.equalsIgnoreCase(AppData.licencedDevice)) {

                    // Today is formatted to day precision and parsed back with the same pattern,
                    // so the time of day is dropped and both dates compare at midnight.
                    SimpleDateFormat currentDF = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                    try {
                        Date currentDate = currentDF.parse(CalenderUtils.getCurrentDate("dd-MM-yyyy"));
                        Date expiry = currentDF.parse(AppData.expiryDate);

                        if (currentDate.before(expiry)) {

                            licenceKey.setText("");
                            email.setText("");

                            try{
                                sharedPrefs.putString("licenceNumber",AppData.licenceNumber);
                                sharedPrefs.putString("productSerial",AppData.productSerial);
                                sharedPrefs.putString("userEmail",AppData.userEmail);
                                sharedPrefs.putString("activationDate",AppData.activatedDate);
                                sharedPrefs.putString("expiryDate",AppData.expiryDate);
                                sharedPrefs.putString("licenceType",AppData.licenceType);
                                sharedPrefs.putString("licencedDevice",AppData.licencedDevice);

                                if (isWorkLicence) {
                                    sharedPrefs.putBoolean("isFreeTrial",false);
                                }
                            }catch (Exception ignored){}

                            isActivated = true;

                        } else {
                            AlertUtils.showErrorSnackBar(activateButton,"Licence expired!");
                        }

                    } catch (Exception ignored) {
                    }
                } else {
                    AlertUtils.showErrorSnackBar(activateButton,"Invalid licence!");
                }
            } else {
                AlertUtils.showErrorSnackBar(activateButton,"Invalid licence!");
            }
        } else {
            LogUtils.i(tag,"product serial or exp date is null");
        }

        if (isActivated) {
            if (AppData.isExtendLicence) {
                finish();
            } else {
                proceedToRegistration();
            }
        }

        return isActivated;
    }

    /**
     * Uses the same source as the Device_Code sent in the request, so the Device_Code the server
     * returns can be compared with it directly.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceID() {
        return DeviceId.id(this);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 60);
    }

    private void copyToClipboard(String deviceCode) {
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipData = ClipData.newPlainText(clipboardLabel, deviceCode);
        // Set the clipboard's primary clip.
        clipboardManager.setPrimaryClip(clipData);
        AlertUtils.showToast(LicenceActivity.this, "Copied to clipboard");
    }

    /**
     * Only logs when the clipboard is empty or does not hold plain text. Otherwise it replaces the
     * licence field with the text of the first clip item.
     */
    private void pasteFromClipboard() {
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            if (!clipboardManager.hasPrimaryClip()) {
                LogUtils.i(tag,"No data in clipboard");
            } else if (!Objects.requireNonNull(clipboardManager.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                LogUtils.i(tag,"Clipboard doesn't contain plain text");
            } else {
                ClipData.Item item = Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemAt(0);
                licenceKey.setText(item.getText().toString());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 60) {
            deviceID = getDeviceID();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finishing here takes the licence screen off the back stack once registration opens.
     */
    public void proceedToRegistration() {

        startActivity(new Intent(this, RegistrationActivity.class));
        finish();
    }

    @Override
    protected void onStop() {
        // Cancels every queued request with this tag, so no response callback touches the views
        // after the activity stops.
        volleyHelper.getRequestQueue().cancelAll(LICENCE_REQUEST);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag means the next launch runs the normal stored-licence check instead of
        // extension mode.
        AppData.isExtendLicence = false;
        super.onDestroy();
    }

    /**
     * The single tag shared by every licence request, so they can all be cancelled at once in
     * onStop.
     */
    private static final String LICENCE_REQUEST = "LicenceRequest";

}
