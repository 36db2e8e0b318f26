/*
 * Tests the database settings screen. Backup copies the app database into AppConfig.appDirectory.
 * Restore picks a file and replaces the data only when that file is a usable database. Clearing
 * transactions deletes invoices and their lines for a date range. Which of these a user sees
 * depends on AppData.employeeRightsGroup. setUp sets the static directory, group and printer width
 * before each test, so open() must come after any change to them. Bill figures are read back
 * through SummaryActivity and with SQL counts.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DBSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    DBSettingsActivity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // appDirectory is static, so each test gets its own temporary folder and no backup file
        // carries over to the next.
        AppConfig.appDirectory = new File(folder.getRoot(), "POS TABV Offline").getPath();
        AppData.employeeRightsGroup = "Admin";
        AppData.defaultPrinterWidth = "3 Inch";
    }

    private DBSettingsActivity open() {
        return activity = Robolectric.buildActivity(DBSettingsActivity.class).setup().get();
    }

    /** Clicks the view and returns the confirmation dialog it opened. */
    private Dialog ask(int id) {
        activity.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click acted at once instead of asking first.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void restore(File file) {
        // Restore asks first; only after confirming does it start a chooser for a result, which is
        // answered with the given file as RESULT_OK.
        ask(R.id.restore).findViewById(R.id.confirmButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static String summaryBills(SummaryActivity summary) {
        // Pressing the filter reloads the figures, so the text reflects the database at call time;
        // the result is bill count and total joined by a space.
        summary.findViewById(R.id.filterButton).performClick();
        return ((TextView) summary.findViewById(R.id.billCount)).getText() + " " + ((TextView) summary.findViewById(R.id.totalAmount)).getText();
    }

    private static long count(String sql) {
        try (DBHelper db = new DBHelper(RuntimeEnvironment.getApplication())) {
            return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, null);
        }
    }

    @Test
    public void backupAsksAndCopiesRestoreAsksAndOpenScreensShowTheRestoredData() throws Exception {
        SummarySeed.seed();
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        // The four bills totalling 531.00 from SummarySeed are the figures the restore must bring
        // back.
        assertEquals("# 4 ₹ 531.00", summaryBills(summary));
        open();
        File copy = new File(AppConfig.appDirectory, "posoffline.db");
        Dialog dialog = ask(R.id.backup);
        // The backup file must not exist until the dialog is confirmed.
        assertFalse(copy.exists());
        dialog.findViewById(R.id.confirmButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Backup saved to " + copy.getPath(), ShadowToast.getTextOfLatestToast());

        String today = com.aldatro.iiot.utils.CalenderUtils.getCurrentDate("yyyy-MM-dd");
        // Deleting today's range removes the four bills the summary counted, so it falls to zero.
        assertEquals(4, new DBHelper(RuntimeEnvironment.getApplication()).deleteTransactions(today, today));
        assertEquals("# 0 ₹ 0.00", summaryBills(summary));

        // A text file is no database: the restore must not report success and must keep the two
        // invoices outside today's range.
        File junk = folder.newFile("notes.txt");
        Files.write(junk.toPath(), "not a database".getBytes());
        restore(junk);
        assertFalse(ShadowToast.getTextOfLatestToast().contains("restored"));
        assertEquals(2, count("SELECT COUNT(*) FROM Invoice"));

        // Restoring the backup brings back the deleted bills and their six invoice lines.
        restore(copy);
        assertEquals("Database restored from " + copy.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("# 4 ₹ 531.00", summaryBills(summary));
        assertEquals(6, count("SELECT COUNT(*) FROM Invoice_Products"));
    }

    @Test
    public void onlyRootAndAdminSeeClearingAndManagerCannotRestore() {
        for (String group : new String[]{"root", "Admin", "Manager", "Cashier"}) {
            AppData.employeeRightsGroup = group;
            open();
            // Only root and Admin see the clear option and its underline; Manager gets a disabled
            // restore drawn in a colour unlike backup's, every other group an enabled one in the
            // same colour.
            boolean clears = group.equals("root") || group.equals("Admin");
            assertEquals(group, clears ? View.VISIBLE : View.GONE, activity.findViewById(R.id.clearTransactions).getVisibility());
            assertEquals(group, clears ? View.VISIBLE : View.GONE, activity.findViewById(R.id.clearUnderline).getVisibility());
            TextView restore = activity.findViewById(R.id.restore), backup = activity.findViewById(R.id.backup);
            assertEquals(group, !group.equals("Manager"), restore.isEnabled());
            assertEquals(group, !group.equals("Manager"), restore.getCurrentTextColor() == backup.getCurrentTextColor());
        }
    }

    @Test
    public void clearTransactionsWarnsWithTheCountDeletesBillsAndLinesOfTheRange() throws Exception {
        SummarySeed.seed();
        open();
        activity.findViewById(R.id.clearTransactions).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearDatesLayout).getVisibility());
        // Pass 0 uses the screen's first range and finds 4 bills; picking 1 to 2 March 2024 then
        // reaches the other 2, so the warnings read 4 then 2, and both tables fall to 2 then 0.
        for (int pass = 0; pass < 2; pass++) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.deleteButton).performClick();
            // The warning appears asynchronously, so the test waits until a new dialog has
            // replaced the one seen before the click.
            SummarySeed.await(() -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            int bills = pass == 0 ? 4 : 2;
            assertEquals(activity.getString(R.string.clear_transactions_warning, bills),
                    ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
            dialog.findViewById(R.id.confirmButton).performClick();
            SummarySeed.await(() -> (bills + " transactions cleared").equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2 - 2 * pass, count("SELECT COUNT(*) FROM Invoice"));
            assertEquals(2 - 2 * pass, count("SELECT COUNT(*) FROM Invoice_Products"));

            // With the range emptied, a further delete must report that no transactions were found
            // instead of asking.
            activity.findViewById(R.id.deleteButton).performClick();
            SummarySeed.await(() -> "No transactions found!".equals(ShadowToast.getTextOfLatestToast()));
            // Month arguments are zero-based, so 2 is March, shown as 01-03-2024.
            SummarySeed.pick(activity, R.id.fromDate, 2024, 2, 1);
            SummarySeed.pick(activity, R.id.toDate, 2024, 2, 2);
            assertEquals("01-03-2024", ((TextView) activity.findViewById(R.id.fromDate)).getText().toString());
        }
    }
}
