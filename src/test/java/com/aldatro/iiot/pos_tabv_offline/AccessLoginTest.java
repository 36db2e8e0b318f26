/*
 * Drives the registration and login screens under Robolectric and checks what each one writes to
 * shared preferences, the database and the static AppData fields. Registration runs first:
 * choosing a business type, then validating and storing the admin account so that later launches
 * skip straight to login. Opening login seeds the first-run tables and copies stored settings into
 * AppData. Login then checks admin and employee credentials against their stored hashes and the
 * employee's status. The AccessSupport shortcuts do the typing, clicking and reading of errors,
 * toasts and started activities.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.AccessSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Registration, the first-run preparation, loading AppData, and login. */
@RunWith(RobolectricTestRunner.class)
public class AccessLoginTest {

    /**
     * Clears the AppData statics that the login path writes, because statics outlive a single test
     * and would otherwise carry one test's user or settings into the next.
     */
    @Before
    public void reset() {
        AppData.employeeCode = "";
        AppData.employeeRightsGroup = "";
        AppData.terminalID = "";
        AppData.defaultBillType = null;
        AppData.showTables = false;
        AppData.isSpecialVisible = false;
        AppData.defaultLabelDesign = null;
    }

    @Test
    public void businessTypeChangesIconAndNextShowsLoginForm() {
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.businessTypeSpinner)).setSelection(3);
        // The spinner delivers its selection callback through the main looper, so the looper is
        // idled before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = a.findViewById(R.id.loginIcon);
        assertEquals(R.drawable.ic_meat_shop, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Next hides the business-type step and shows the login form within the same activity.
        click(a, R.id.nextButton);
        assertEquals(View.GONE, a.findViewById(R.id.businessTypeLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void confirmValidatesStoresAdminAndSkipsRegistrationAfterwards() {
        RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((Spinner) a.findViewById(R.id.businessTypeSpinner)).setSelection(4);
        // The stored business type for position 4 is checked later as "Restaurant".
        click(a, R.id.nextButton);
        // With every field empty, only the username error is expected on this first confirm.
        click(a, R.id.confirmButton);
        assertEquals("Username can't be empty!", error(a, R.id.username));
        type(a, R.id.username, "owner");
        // An empty password fails the minimum-length rule, so no separate empty-password message
        // is expected.
        type(a, R.id.password, "");
        click(a, R.id.confirmButton);
        assertEquals("Password must contain minimum " + UserProfileActivity.minPasswordLength + " letters", error(a, R.id.password));
        type(a, R.id.password, "secret1");
        type(a, R.id.confirmPassword, "secret2");
        click(a, R.id.confirmButton);
        assertEquals("Please make sure your passwords match", error(a, R.id.confirmPassword));
        // None of the failed confirms above may store the admin account.
        assertNull(prefs().getString("adminUsername"));

        type(a, R.id.confirmPassword, "secret1");
        click(a, R.id.confirmButton);
        MySharedPrefs prefs = prefs();
        assertEquals("Restaurant", prefs.getString("businessType"));
        assertEquals("owner", prefs.getString("adminUsername"));
        // The stored value is a hash that matchesPassword accepts, never the plain password.
        assertFalse(prefs.getString("adminPassword").contains("secret1"));
        assertTrue(StringUtils.matchesPassword("secret1", prefs.getString("adminPassword")));
        assertEquals(LoginActivity.class.getName(), started(a));

        // A second launch after registration forwards to login and finishes itself, so the form is
        // not shown again.
        a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunIsPreparedOnceAndAppDataLoaded() {
        // Values put in prefs before login must reach AppData. Values never put, such as the
        // printer width, come back with defaults like "3 Inch".
        MySharedPrefs prefs = prefs();
        prefs.putString("billPrefix", "B");
        prefs.putString("defaultDesign", "Label 50x25");
        prefs.putString("activationDate", "01-01-2025");
        prefs.putString("defaultPrinterConnection", "Wi-Fi");
        prefs.putBoolean("isPrintHeader1", true);
        prefs.putBoolean("printKOT", true);
        openLogin();
        // Opening login twice checks that first-run seeding happens once: one organization row and
        // 25 tables, not double that.
        openLogin();
        assertEquals(1, DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "Organization_Master"));
        assertEquals(25, DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "Table_Master"));

        // Organization name, branch code and time zone come from the seeded organization row, not
        // from prefs.
        assertEquals("Demo Organization", AppData.organizationName);
        assertEquals("001", AppData.branchCode);
        assertEquals(330, AppData.timeZone);
        assertEquals("B", AppData.billPrefix);
        assertEquals("Label 50x25", AppData.defaultLabelDesign);
        assertEquals("01-01-2025", AppData.activatedDate);
        assertEquals("Wi-Fi", AppData.defaultPrinterConnection);
        assertEquals("3 Inch", AppData.defaultPrinterWidth);
        // isPrintBillType is true although it was never put in prefs, so it defaults on. Invoice,
        // token and cash reception default off.
        assertTrue(AppData.isPrintHeader1 && AppData.isPrintBillType);
        assertTrue(AppData.printKOT && !(AppData.printInvoice || AppData.printToken || AppData.cashReception));
        // Settings no screen writes: what billing needs to run.
        assertEquals("1", AppData.terminalID);
        assertEquals("DineIn (Non-AC)", AppData.defaultBillType);
        assertTrue(AppData.isSpecialVisible && AppData.showTables);
    }

    @Test
    public void adminAndEmployeesLogInByTheirRules() {
        // The admin account is written directly with a hashed password, the same form registration
        // stores.
        prefs().putString("adminUsername", "owner");
        prefs().putString("adminPassword", StringUtils.hashPassword("secret1"));
        employee("E01", "Ravi", "ravi", "pass12", "Cashier L1");
        // insertEmployee returns the row id, which is passed as a string to mark E02 Inactive.
        db().updateEmployeeStatus(String.valueOf(employee("E02", "Mala", "mala", "pass34", "Manager")), "Inactive");
        LoginActivity a = openLogin();

        // Entering the stored hash itself as the password must fail for both the admin and an
        // employee, so only the plain password is accepted.
        login(a, "owner", StringUtils.hashPassword("secret1"));
        assertEquals("Incorrect password!", error(a, R.id.password));
        login(a, "ravi", db().getEmployee("ravi").getPassword());
        assertEquals("Incorrect password!", error(a, R.id.password));
        login(a, "owner", "wrong");
        assertEquals("Incorrect password!", error(a, R.id.password));
        // An unknown username sets the error on the username field rather than on the password.
        login(a, "nobody", "x");
        assertEquals("Invalid username!", error(a, R.id.username));
        // An inactive employee with the correct password gets a toast instead of a field error.
        login(a, "mala", "pass34");
        assertEquals("User access denied!", toast());
        login(a, "ravi", "pass1");
        assertEquals("Incorrect password!", error(a, R.id.password));
        // None of the failed attempts above may have started an activity.
        assertEquals(null, started(a));

        // A successful employee login opens MainActivity and copies code, name, department,
        // designation and rights group into AppData. Sales and Cashier come from the employee
        // helper. The username field is cleared afterwards.
        login(a, "ravi", "pass12");
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("E01", AppData.employeeCode);
        assertEquals("Ravi", AppData.employeeName);
        assertEquals("Sales", AppData.employeeDepartment);
        assertEquals("Cashier", AppData.employeeDesignation);
        assertEquals("Cashier L1", AppData.employeeRightsGroup);
        assertEquals("", text(a, R.id.username));

        // The admin login opens MainActivity with the "root" rights group instead of an employee
        // group.
        login(a, "owner", "secret1");
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("root", AppData.employeeRightsGroup);
    }

    /**
     * Clears both field errors first, so each assertion reads the error from this attempt only and
     * not one left over from an earlier attempt.
     */
    private void login(LoginActivity a, String username, String password) {
        ((TextView) a.findViewById(R.id.username)).setError(null);
        ((TextView) a.findViewById(R.id.password)).setError(null);
        type(a, R.id.username, username);
        type(a, R.id.password, password);
        click(a, R.id.loginButton);
    }

    @Test
    public void dateAlertOpensDateSettings() {
        // The JVM clock can't be set before 2000 here, so the alert the check shows is opened directly.
        LoginActivity a = openLogin();
        // The test clock counts as a valid date, so the check itself never shows the alert.
        assertTrue(a.isValidDate());
        a.showDateIncorrectAlert();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString().endsWith(") is incorrect."));
        // Confirm starts the system date settings through startActivityForResult and dismisses the
        // dialog.
        dialog.findViewById(R.id.confirmButton).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_DATE_SETTINGS, intent.getAction());
        assertFalse(dialog.isShowing());
    }
}
