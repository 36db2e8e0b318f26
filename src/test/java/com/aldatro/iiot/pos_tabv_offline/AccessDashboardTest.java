package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.AccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.iiot.adapter.TransactionListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.StringUtils;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import server.VendorServer;

/** Dashboard, user profile, user rights and about screens. */
@RunWith(RobolectricTestRunner.class)
public class AccessDashboardTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void reset() {
        AppData.employeeCode = "Admin";
        AppData.employeeName = "Admin";
        AppData.employeeRightsGroup = "root";
        AppData.isExtendLicence = false;
    }

    @Test
    public void dashboardOpensEachScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] screens = {{R.id.posButton, POSActivity.class}, {R.id.productsButton, ProductsListActivity.class},
                {R.id.categoriesButton, CategoriesListActivity.class}, {R.id.priceUpdateButton, PriceUpdateActivity.class},
                {R.id.barcodePrintButton, BarcodePrintActivity.class}, {R.id.barcodeSettingsButton, BarcodeSettingsActivity.class},
                {R.id.summaryButton, SummaryActivity.class}, {R.id.billSettingsButton, BillSettingsActivity.class},
                {R.id.printerSettingsButton, PrinterSettingsActivity.class}, {R.id.scaleSettingsButton, WeighingScaleSettingsActivity.class},
                {R.id.backupButton, DBSettingsActivity.class}, {R.id.profileButton, UserProfileActivity.class},
                {R.id.userRightsButton, UserRightsActivity.class}, {R.id.aboutButton, AboutActivity.class}};
        for (Object[] screen : screens) {
            click(a, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), started(a));
        }
        click(a, R.id.customersButton);
        assertEquals("Customers", contacts(a).getTitle());
        click(a, R.id.suppliersButton);
        assertEquals("Suppliers", contacts(a).getTitle());
    }

    private ContactListActivity contacts(MainActivity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
    }

    @Test
    public void billListRowOpensThatBill() {
        db().insertTransaction(bill("B-0001", "150.00"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        ListView list = a.findViewById(R.id.billList);
        assertEquals(1, list.getAdapter().getCount());

        db().insertTransaction(bill("B-0002", "80.00"));
        controller.pause().resume();
        list = a.findViewById(R.id.billList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("B-0002", ((TextView) row.findViewById(R.id.billNumber)).getText().toString());
        // Bills added to the shown adapter are laid out without a crash.
        layout(list);
        ((TransactionListAdapter) list.getAdapter()).add(bill("B-0003", "20.00"));
        layout(list);
        ((TransactionListAdapter) list.getAdapter()).add(bill("B-0004", "30.00"));
        layout(list);
        assertEquals(4, list.getChildCount());

        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(BillViewActivity.class.getName(), intent.getComponent().getClassName());
        BillViewActivity view = Robolectric.buildActivity(BillViewActivity.class, intent).setup().get();
        assertEquals("B-0002", text(view, R.id.billNumber));
    }

    private TransactionModel bill(String number, String total) {
        return new TransactionModel(null, number, "05-03-2025 10:15:00", "Admin", "1", "1001", "001", "", "",
                "Takeaway", null, "0", total, "0.00", total, "Completed", total, null, null, null, "0.00", "", "Received", new ArrayList<>());
    }

    @Test
    public void adminChangesStoredPassword() {
        prefs().putString("adminUsername", "owner");
        prefs().putString("adminPassword", StringUtils.hashPassword("secret1"));
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("owner", text(a, R.id.username));
        assertEquals("Admin", text(a, R.id.employeeName));
        click(a, R.id.changePasswordButton);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("Incorrect password", changePassword(dialog, "wrong", "secret22", "secret22", R.id.oldPassword));
        assertEquals("Password must contain minimum " + UserProfileActivity.minPasswordLength + " letters",
                changePassword(dialog, "secret1", "", "", R.id.newPassword));
        assertEquals("Please make sure your passwords match", changePassword(dialog, "secret1", "secret22", "secret23", R.id.confirmNewPassword));
        assertTrue(StringUtils.matchesPassword("secret1", prefs().getString("adminPassword")));
        changePassword(dialog, "secret1", "secret22", "secret22", R.id.oldPassword);
        assertFalse(prefs().getString("adminPassword").contains("secret22"));
        assertTrue(StringUtils.matchesPassword("secret22", prefs().getString("adminPassword")));
        assertEquals("Password changed successfully!", toast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void employeeChangesDatabasePassword() {
        employee("E01", "Ravi", "ravi", "pass12", "Cashier L1");
        AppData.employeeCode = "E01";
        AppData.employeeName = "Ravi";
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("Ravi", text(a, R.id.employeeName));
        assertEquals("ravi", text(a, R.id.username));
        click(a, R.id.changePasswordButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Incorrect password", changePassword(dialog, "secret1", "pass99", "pass99", R.id.oldPassword));
        assertFalse(db().getEmployee("ravi").getPassword().contains("pass12"));
        changePassword(dialog, "pass12", "pass99", "pass99", R.id.oldPassword);
        assertFalse(db().getEmployee("ravi").getPassword().contains("pass99"));
        assertTrue(StringUtils.matchesPassword("pass99", db().getEmployee("ravi").getPassword()));
        click(a, R.id.changePasswordButton);
        dialog = ShadowDialog.getLatestDialog();
        changePassword(dialog, "pass99", "pass77", "pass77", R.id.oldPassword);
        assertTrue(StringUtils.matchesPassword("pass77", db().getEmployee("ravi").getPassword()));

        AppData.employeeCode = "E404";
        AppData.employeeName = "Gone";
        a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.changePasswordButton).isEnabled());
    }

    private String changePassword(Dialog dialog, String old, String fresh, String confirm, int errorField) {
        int[] fields = {R.id.oldPassword, R.id.newPassword, R.id.confirmNewPassword};
        String[] values = {old, fresh, confirm};
        for (int i = 0; i < 3; i++) {
            TextView field = dialog.findViewById(fields[i]);
            field.setError(null);
            field.setText(values[i]);
        }
        dialog.findViewById(R.id.confirmButton).performClick();
        CharSequence error = ((TextView) dialog.findViewById(errorField)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void userRightsSavesTheChosenGroupForTheNextLogin() {
        employee("E01", "Ravi", "ravi", "pass12", "Cashier L1");
        employee("E02", "Mala", "mala", "pass34", "Manager");
        UserRightsActivity a = Robolectric.buildActivity(UserRightsActivity.class).setup().get();
        ListView list = a.findViewById(R.id.userList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Mala", ((TextView) row.findViewById(R.id.employeeName)).getText().toString());
        assertEquals("E02", ((TextView) row.findViewById(R.id.employeeCode)).getText().toString());
        Spinner rights = row.findViewById(R.id.rightsSpinner);
        assertEquals("Manager", rights.getSelectedItem());
        assertEquals(4, rights.getCount());

        rights.setSelection(2);
        row.findViewById(R.id.saveButton).performClick();
        assertEquals("Mala is now Cashier L1", toast());
        LoginActivity login = openLogin();
        type(login, R.id.username, "mala");
        type(login, R.id.password, "pass34");
        click(login, R.id.loginButton);
        BillViewActivity bill = Robolectric.buildActivity(BillViewActivity.class).setup().get();
        assertFalse(bill.findViewById(R.id.printBillButton).isShown());
    }

    @Test
    public void aboutShowsLicenceAndOpensExtendAndWebsite() {
        AppData.licenceNumber = "LIC-9";
        AppData.expiryDate = "31-12-2030";
        prefs().putBoolean("isFreeTrial", true);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("LIC-9", text(a, R.id.licenceNumber));
        assertEquals("31-12-2030", text(a, R.id.expiryDate));
        assertEquals(View.VISIBLE, a.findViewById(R.id.freeTrial).getVisibility());

        click(a, R.id.extendLicenceButton);
        assertEquals(LicenceActivity.class.getName(), started(a));
        assertTrue(AppData.isExtendLicence);
        click(a, R.id.websiteText);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(a.getString(R.string.allmark_website), browser.getDataString());

        AppData.employeeRightsGroup = "Manager";
        prefs().putBoolean("isFreeTrial", false);
        a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.extendLicenceButton).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.freeTrial).getVisibility());
    }

    @Test
    public void updateCheckNeedsStorageAndNetworkThenReportsOrDownloadsAndInstalls() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.onRequestPermissionsResult(30, new String[0], new int[0]);
        assertEquals("Unable to access storage. Permission denied!", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(a, R.id.updateCheckButton);
        assertEquals("Permissions Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(a, R.id.updateCheckButton);
        assertEquals("Internet connection unavailable", toast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.findViewById(R.id.updateCheckButton).performClick(); // the reply waits for the looper
        assertFalse(a.findViewById(R.id.updateCheckButton).isEnabled());
        awaitToast("Unable to get update");
        assertTrue(a.findViewById(R.id.updateCheckButton).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.loadingProgressBar).getVisibility());

        // The stand-in on 443 serves a copy of the update JSON, first at this build's version 18, then at 19.
        Path json = temp.newFolder("files", "minipos").toPath().resolve("pos_tabv_offline_android_update.json");
        Files.copy(Paths.get("stubs/server/vendor-server.p12"), temp.getRoot().toPath().resolve("vendor-server.p12"));
        Files.copy(Paths.get("stubs/server/files/minipos", json.getFileName().toString()), json);
        HttpsServer server = VendorServer.start(443, json.getParent().getParent());
        try {
            click(a, R.id.updateCheckButton);
            awaitToast("App is up to date");
            Files.write(json, new String(Files.readAllBytes(json)).replace("18", "19").getBytes());
            click(a, R.id.updateCheckButton);
            awaitToast("Downloading");
        } finally {
            server.stop(0);
        }
        DownloadManager.Request request = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(a.downloadId);
        assertEquals("https://updates.vendor.example/minipos/AllPOS.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, a.downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
