/*
 * Drives the product catalogue screen through Robolectric against a database seeded with two
 * categories and three products. setUp writes the rows before the activity is built, so the first
 * assertion in each test already sees three products. Each test then acts through views, menu
 * items and the dialogs the screen opens. It checks the grid adapter's count, the latest toast,
 * and rows read back with SQL. The import tests rely on importFile, which waits for the import's
 * final log line and returns it.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.CatalogSeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ProductModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CatalogProductsTest {
    ActivityController<ProductsListActivity> controller;
    ProductsListActivity activity;

    @Before
    public void setUp() {
        // The rows are written before buildActivity, so the grid built during setup already holds
        // all three products.
        DBHelper db = db();
        db.insertCategory("Drinks", "Active");
        db.insertCategory("Snacks", "Active");
        product(db, "PC-0001", "Tea", "Drinks", 10);
        product(db, "PC-0002", "Coffee", "Drinks", 20);
        product(db, "PC-0003", "Chips", "Snacks", 15);
        // isUpdated is static and keeps its value between tests, so it is reset before the screen
        // is created.
        ProductsListActivity.isUpdated = false;
        // Export and import need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(ProductsListActivity.class).setup();
        activity = controller.get();
        // Runs work posted to the main looper during setup, so the grid is filled before any test
        // reads it.
        idle();
    }

    @Test
    public void categoryAndSearchFilterTheGrid() {
        assertEquals(3, count(activity, R.id.productGrid));
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(2);
        idle();
        assertEquals(2, count(activity, R.id.productGrid));
        type(activity, R.id.searchProduct, "cof");
        assertEquals(1, count(activity, R.id.productGrid));
    }

    @Test
    public void tapEditsAddOpensEmptyAndTheSavedProductShows() {
        GridView grid = activity.findViewById(R.id.productGrid);
        // Position 1 is Coffee, the second seeded product; the click must start NewProductActivity
        // with that product as the serializable "productModel" extra.
        grid.performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewProductActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Coffee", ((ProductModel) edit.getSerializableExtra("productModel")).getProductName());

        activity.findViewById(R.id.newProductFab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // The add button starts the same screen with no extras, which is how an empty form differs
        // from an edit.
        assertNull(add.getExtras());
        // Pausing here and resuming after the save mirrors returning from the form; the list must
        // show the fourth product once resumed.
        controller.pause();
        Activity newProduct = Robolectric.buildActivity(NewProductActivity.class, add).setup().get();
        type(newProduct, R.id.productName, "Bun");
        type(newProduct, R.id.dineNonAcPrice, "5");
        newProduct.findViewById(R.id.saveProductButton).performClick();
        // A successful save finishes the form.
        assertTrue(newProduct.isFinishing());
        controller.resume();
        idle();
        assertEquals(4, count(activity, R.id.productGrid));
        assertEquals("Product updated successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressTogglesStatusAndDeletes() {
        // Position 0 is Tea; the neutral button toggles its status, read straight from
        // Product_Master, and the second long press deletes it, leaving 2.
        longPress(activity, R.id.productGrid, 0);
        press(R.id.neutralButton);
        assertEquals("InActive", sql("SELECT Active_Status FROM Product_Master WHERE Product_Name='Tea'"));
        longPress(activity, R.id.productGrid, 0);
        press(R.id.confirmButton);
        assertEquals("Product deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(activity, R.id.productGrid));
    }

    @Test
    public void deleteAllAsksThenEmptiesTheList() {
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        // Cancel must leave all three rows; only the confirm button empties the grid.
        press(R.id.cancelButton);
        assertEquals(3, count(activity, R.id.productGrid));
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        press(R.id.confirmButton);
        assertEquals(0, count(activity, R.id.productGrid));
    }

    @Test
    public void exportedWorkbookImportsBackAfterDeleteAll() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.exportExcel);
        File xls = new File(AppConfig.appDirectory, "Product_Master.xls");
        assertEquals("Exported to " + xls.getPath(), ShadowToast.getTextOfLatestToast());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            // The sheet holds four rows for three products, so there is one row beyond the product
            // rows.
            assertEquals(4, workbook.getSheet("Product_Master").getPhysicalNumberOfRows());
        }
        // Emptying the table first means the count of 3 after import can only come from the
        // workbook.
        shadowOf(activity).clickMenuItem(R.id.deleteAll);
        press(R.id.confirmButton);

        assertEquals("xl-complete", importFile(xls));
        assertEquals(3, count(activity, R.id.productGrid));
        // Checks that the category column survives the round trip, not just the row count.
        assertEquals("Snacks", sql("SELECT Product_Category FROM Product_Master WHERE Product_Code='PC-0003'"));
    }

    @Test
    public void badFileReportsItsErrorAndKeepsTheProducts() throws Exception {
        // Plain text under an .xls name makes the workbook parser fail, so the import must take
        // its error path.
        File bad = new File(activity.getCacheDir(), "bad.xls");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a workbook".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(importFile(bad).startsWith("xl-error : "));
        // The progress bar must be hidden again on the error path, and no existing row may be
        // removed.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingProgressBar).getVisibility());
        assertEquals("3", sql("SELECT COUNT(*) FROM Product_Master"));
    }

    /** Picks the file in the file manager and waits for the import's last log line. */
    private String importFile(File file) throws InterruptedException {
        // Old log lines would let a previous import's result be read as this one's.
        ShadowLog.clear();
        shadowOf(activity).clickMenuItem(R.id.importExcel);
        // The menu item starts a picker for a result; answering it with a file Uri and RESULT_OK
        // is what starts the import.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so about
        // five seconds plus the work itself, until a POS_TABV line starts with xl-complete or
        // xl-error.
        for (int i = 0; i < 500; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("POS_TABV")) {
                if (item.msg.startsWith("xl-complete") || item.msg.startsWith("xl-error")) {
                    // One more idle lets UI updates posted after the final log line run before the
                    // caller checks the grid.
                    idle();
                    return item.msg;
                }
            }
            Thread.sleep(10);
        }
        // Callers compare the result, so a timeout fails their assertion instead of hanging.
        return "timeout";
    }
}
