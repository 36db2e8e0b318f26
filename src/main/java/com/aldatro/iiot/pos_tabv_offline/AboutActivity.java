/*
 * Shows the app's licence and device details and lets the user extend the licence, open a website
 * or check for a newer APK. Views are found once in onCreate and refilled from AppData and shared
 * preferences on every onResume. The update path runs checkUpdate, which checks storage and
 * network, then getVersion. getVersion fetches a JSON descriptor with Volley and, when it reports
 * a newer version, stores its URL in Constants.UPDATE_URL and hands the download to the system
 * DownloadManager through downloadFile. The version request is cancelled in onStop and the
 * completion receiver is unregistered in onDestroy.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.http.VolleyHelper;
import com.aldatro.iiot.receiver.DownloadReceiver;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {


    TextView appVersion, extendLicenceButton, websiteText, modelname, updateCheckButton, activatedDate, expiryDate,
            productSerial, licenceNumber, serialNumber, freeTrial, licenceType;

    ProgressBar loadingProgressBar;


    /**
     * Completion receiver for the APK download; created and registered per download in
     * downloadFile and unregistered there or in onDestroy.
     */
    BroadcastReceiver onComplete;

    /**
     * Volley tag on the version request, letting onStop cancel it by tag.
     */
    private final static String VERSION_REQ_TAG = "VersionRequest";

    VolleyHelper volleyHelper;
    File apkFile;
    DownloadManager manager;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download.
     */
    long downloadId;
// -----------------------------------------Life cycle--------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Order matters: volleyHelper and the views must exist before listeners() attaches click
        // handlers that use them.
        initializeClasses();
        initializeViews();
        listeners();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


    }

    @Override
    protected void onResume() {
        // Refilled on every resume rather than only in onCreate, so licence data changed while
        // LicenceActivity was open appears when the user comes back.
        setupViews();
        super.onResume();
    }

// -----------------------------------------GUI--------------------------------------

    private void initializeClasses() {
        volleyHelper = VolleyHelper.getInstance(this);
    }

    private void initializeViews() {
        // Throws if the theme provides no action bar; the up arrow itself is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.setTitle("About");

        appVersion = findViewById(R.id.appVersion);
        extendLicenceButton = findViewById(R.id.extendLicenceButton);
        websiteText = findViewById(R.id.websiteText);
        modelname = findViewById(R.id.modelname);

        updateCheckButton = findViewById(R.id.updateCheckButton);

        activatedDate = findViewById(R.id.activatedDate);
       expiryDate = findViewById(R.id.expiryDate);
       productSerial = findViewById(R.id.productSerial);
       licenceNumber = findViewById(R.id.licenceNumber);
       serialNumber = findViewById(R.id.serialNumber);

       freeTrial = findViewById(R.id.freeTrial);
       licenceType = findViewById(R.id.licenceType);


       loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }


    private void listeners() {
        extendLicenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared AppData flag before starting LicenceActivity; nothing in this
                // class resets it afterwards.
                AppData.isExtendLicence = true;
                LogUtils.i("extend button clicked");
                startActivity(new Intent(AboutActivity.this, LicenceActivity.class));
            }
        });

        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                website();
            }
        });

        updateCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    private void setupViews() {
        // The displayed version is a fixed literal, independent of the version code that
        // getVersion compares against.
        appVersion.setText(String.format("Version %s", "1.1.7"));
        activatedDate.setText(AppData.activatedDate);
       expiryDate.setText(AppData.expiryDate);
       productSerial.setText(AppData.productSerial);
       modelname.setText("POS TABV OFFLINE");
       licenceType.setText(AppData.licenceType);
       licenceNumber.setText(AppData.licenceNumber);
       serialNumber.setText(AppData.licencedDevice);

        MySharedPrefs sharedPrefs = new MySharedPrefs(this);
        // The trial label uses INVISIBLE rather than GONE, so the layout keeps its space either
        // way.
        boolean isFreeTrial = sharedPrefs.getBoolean("isFreeTrial");
        if (isFreeTrial) {
            freeTrial.setVisibility(View.VISIBLE);
        } else {
            freeTrial.setVisibility(View.INVISIBLE);
        }


        // A case-insensitive match on any of these three rights groups hides the extend button;
        // other groups keep it, and nothing here shows it again once hidden. employeeRightsGroup
        // must not be null at this point.
        if (AppData.employeeRightsGroup.equalsIgnoreCase("Manager") ||
                AppData.employeeRightsGroup.equalsIgnoreCase("Cashier L1") ||
                AppData.employeeRightsGroup.equalsIgnoreCase("Cashier L2")) {
            extendLicenceButton.setVisibility(View.INVISIBLE);
        }
    }

    public void website() {
        try {
            String url = getResources().getString(R.string.allmark_website);
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------Update check--------------------------------------------------------------------------

    private void checkUpdate() {

        // The permission prompt appears only when storage is not writable on API levels above 21;
        // otherwise a network check decides between fetching the version and showing a toast.
        if (!GeneralUtils.isStorageWritable(this) && Build.VERSION.SDK_INT>21) {
            showPermissionAlert();
        } else {
            if (GeneralUtils.isNetworkConnected(this)) {
                getVersion();
            } else {
                AlertUtils.showToast(this, "Internet connection unavailable");
            }
        }
    }

    private void showPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Permissions Required");
        builder.setMessage("Storage permission is required to download latest app and install it from storage. \n \n Also allow install apps from this source");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Request code 30 is the value onRequestPermissionsResult checks before it
                        // retries checkUpdate.
                        ActivityCompat.requestPermissions(AboutActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},30);
                    }
                });

        builder.show();
    }


    private void getVersion() {
        // The button is disabled and the spinner shown while the request is in flight; both
        // listeners undo this first, so the screen recovers on success, error or a parse failure.
        updateCheckButton.setEnabled(false);
        loadingProgressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://updates.vendor.example/minipos/pos_tabv_offline_android_update.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updateCheckButton.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                try {
                    // Expects an object named update holding an int version, a string name and a
                    // string url; any missing or mistyped key throws JSONException, which the
                    // catch below turns into an Unable to get update toast.
                    JSONObject jsonObject = response.getJSONObject("update");

                    int versionCode = jsonObject.getInt("version");
                    jsonObject.getString("name");
                    // Kept in a shared static field because downloadFile reads the address from
                    // Constants instead of taking a parameter.
                    Constants.UPDATE_URL = jsonObject.getString("url");


                    // 18 is the version code of this build
                    if (versionCode > 18) {
                        downloadFile();
                    } else {
                        AlertUtils.showToast(AboutActivity.this, "App is up to date");
                    }
                } catch (Exception e) {
                    AlertUtils.showToast(AboutActivity.this, "Unable to get update");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updateCheckButton.setEnabled(true);
                loadingProgressBar.setVisibility(View.GONE);
                AlertUtils.showToast(AboutActivity.this, "Unable to get update");
            }
        });
        jsonObjectRequest.setTag(VERSION_REQ_TAG);
        // Tagged before queuing so onStop can cancel it; Volley delivers both callbacks on the
        // main thread, which is why they can touch views directly.
        volleyHelper.addToRequestQueue(jsonObjectRequest);
    }


    private void downloadFile() {
        // Unregisters the receiver from an earlier download on this screen, so at most one stays
        // registered.
        if (onComplete != null) unregisterReceiver(onComplete);
        onComplete = new DownloadReceiver();
        AlertUtils.showToast(this, "Downloading");
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AllPOS.apk");
        // Deletes an older AllPOS.apk so the new download is written to the same path.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Constants.UPDATE_URL));
        request.setDescription(getResources().getString(R.string.app_version));
        request.setTitle(getResources().getString(R.string.app_name));

        Uri uri = Uri.parse("file://" + apkFile);
        // Wi-Fi or mobile data is allowed, roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        // These calls replace the title and description set a few lines above, so the notification
        // shows the app name with Downloading latest version.
        request.setTitle(getResources().getString(R.string.app_name));
        request.setDescription("Downloading latest version");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(uri);

        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the download runs in the system service, and its completion
        // broadcast reaches onComplete.
        downloadId = manager.enqueue(request);
    }

    // -----------------------------------------Permissions--------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {

        // Any other request code, an empty result or a denial takes the else branch and shows the
        // error snackbar; a grant re-runs checkUpdate, which checks writability again.
        if (requestCode == 30 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        } else {
            AlertUtils.showErrorSnackBar(updateCheckButton, "Unable to access storage. Permission denied!");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // -----------------------------------------Back button--------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // -----------------------------------------Destroy--------------------------------------

    @Override
    protected void onStop() {
        // Cancelling by tag drops a pending version request, so its callbacks do not update the
        // views of a stopped screen.
        volleyHelper.getRequestQueue().cancelAll(VERSION_REQ_TAG);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when no receiver was registered, as when no download started;
        // the empty catch absorbs that.
        try {
            unregisterReceiver(onComplete);
        } catch (Exception e ) {

        }
        super.onDestroy();
    }
}
