/*
 * Runs the billing screen end to end. setUp clears POSActivity's static cart and selection fields
 * and AppData's customer, table and bill-type fields. It then saves Bill Settings, seeds the
 * database and builds POSActivity. Tests act through the product grid, the search box and its
 * Enter key, the price-option, customer and table dialogs, cart rows, swipes and the print button.
 * They then read the static cart list, the total views and the Invoice tables. billSettings can be
 * called again inside a test to turn on more switches.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.CartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The billing screen end to end on seeded data: products in two categories (one weighable) with
 * different prices and discounts per price group, a customer in another state, tables on two floors.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityTest {

    private DBHelper db;
    private ActivityController<POSActivity> controller;
    private POSActivity pos;

    @Before
    public void setUp() {
        // These statics outlive an activity, so they are cleared before every build; a leftover
        // cart would change every count below.
        POSActivity.cartModelArrayList = null;
        POSActivity.selectedPriceGroup = null;
        POSActivity.selectedCategory = "All Categories";
        POSActivity.isIGST = false;
        POSActivity.askQuantityOnSearch = false;
        POSActivity.weightData = 0;
        AppData.customerCode = "";
        AppData.customerName = "";
        AppData.floorName = "";
        AppData.tableName = "";
        // The default bill type is what the price option shows at first and what clear returns to.
        AppData.defaultBillType = "DineIn (Non-AC)";
        AppData.isNonAcVisible = AppData.isAcVisible = AppData.isTakeawayVisible = true;
        AppData.isDeliveryVisible = AppData.isSpecialVisible = true;
        AppData.showTables = true;
        // Settings are saved before POSActivity is built, so the first bill number already uses
        // prefix 1.
        billSettings();

        db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertOrganization();
        db.insertCategory("Drinks", "Active");
        db.insertCategory("Snacks", "Active");
        // code, name, barcode, category, weighable, prices NonAC/AC/Takeaway/Delivery/Special, AC discount 10%
        product("P1", "Tea", "8901", "Drinks", "0", 10, 20);
        product("P2", "Coffee", "8902", "Drinks", "0", 25, 30);
        product("P3", "Samosa", "8903", "Snacks", "0", 15, 18);
        // Cashew passes "1" as weighable, so tapping it takes POSActivity.weightData as the
        // quantity.
        product("P4", "Cashew", "8904", "Snacks", "1", 800, 900);
        // This customer's state differs from the organization's, which is what makes IGST apply
        // once the customer is chosen.
        db.insertCustomer("Ravi", "", "9876543210", "Karnataka", "29");
        // Three tables on two floors feed the table dialog's floor tabs.
        db.insertTable("Ground", "G1", "4", "Active");
        db.insertTable("Ground", "G2", "2", "Active");
        db.insertTable("First", "F1", "6", "Active");

        controller = Robolectric.buildActivity(POSActivity.class).setup();
        pos = controller.get();
        idle();
    }

    /** Bill Settings saved with bill prefix 1 and the given switches turned on. */
    private static void billSettings(int... switches) {
        // A real Bill Settings screen is built and saved, so the values go through the screen's
        // own save path.
        BillSettingsActivity settings = Robolectric.buildActivity(BillSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.billPrefix)).setText("1");
        // Each id is clicked once, toggling that switch.
        for (int id : switches) settings.findViewById(id).performClick();
        settings.findViewById(R.id.saveButton).performClick();
    }

    private void product(String code, String name, String barcode, String category, String weighable, float nonAc, float ac) {
        // Only the AC slot takes ac; the other four price slots all take nonAc.
        db.insertProduct(code, name, barcode, "", category, "Nos", weighable, "0", "", "0", 0,
                nonAc, ac, nonAc, nonAc, nonAc, 0, 10, 0, 0, 0, 0, 0, 0, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapProduct(String name) {
        // Searches the adapter by name so tests do not depend on grid order, passing the position
        // also as id; throws AssertionError when the product is absent or filtered out.
        for (int i = 0; i < pos.productsGridView.getCount(); i++) {
            if (pos.productsGridAdapter.getItem(i).getProductName().equals(name)) {
                pos.productsGridView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not in grid");
    }

    private static void clickItem(AbsListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private static void enter(View view) {
        // Only a key-down is sent, and the screen reacts to that alone.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static Dialog dialog() {
        // Idles first so a dialog the last action posted is showing before it is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private CartModel line(String name) {
        for (CartModel cartModel : POSActivity.cartModelArrayList) {
            if (cartModel.getProductName().equals(name)) return cartModel;
        }
        return null;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void swipeLeft(int row) {
        idle(); // lays out the rows
        RecyclerView list = pos.cartList;
        View item = list.getChildAt(row);
        // Starts at 90% of the width, moves 40 px, then on to 10% of the width at the row's
        // vertical centre; three events 10 ms apart and the up at 40 ms make a fast leftward drag.
        float x = list.getWidth() * 0.9f, y = item.getTop() + item.getHeight() / 2f - list.getScrollY();
        long t = SystemClock.uptimeMillis();
        float[] xs = {x, x - 40, x - list.getWidth() * 0.8f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, xs[2], y, 0));
        idle();
    }

    @Test
    public void categoryListFiltersGrid() {
        assertEquals(4, pos.productsGridView.getCount());
        // Snacks holds Samosa and Cashew; choosing All Categories brings back all four.
        clickItem(pos.categoriesListView, pos.categoriesAdapter.getPosition("Snacks"));
        assertEquals(2, pos.productsGridView.getCount());
        assertEquals("Samosa", pos.productsGridAdapter.getItem(0).getProductName());
        clickItem(pos.categoriesListView, pos.categoriesAdapter.getPosition("All Categories"));
        assertEquals(4, pos.productsGridView.getCount());
    }

    @Test
    public void tapAndCodeEntryAddToCart() {
        tapProduct("Tea");
        tapProduct("Tea");
        // Two taps of one product add to a single line rather than opening a second.
        assertEquals(2f, line("Tea").getQuantity(), 0);
        pos.searchProduct.setText("8903"); // barcode
        enter(pos.searchProduct);
        pos.searchProduct.setText("P2"); // product code
        enter(pos.searchProduct);
        assertEquals(1f, line("Samosa").getQuantity(), 0);
        assertEquals(1f, line("Coffee").getQuantity(), 0);
        // An unknown code adds nothing but still clears the box.
        pos.searchProduct.setText("NOPE");
        enter(pos.searchProduct);
        assertEquals("", pos.searchProduct.getText().toString());
        assertEquals(3, POSActivity.cartModelArrayList.size());
        // A weighable product takes the scale reading.
        POSActivity.weightData = 0.75f;
        tapProduct("Cashew");
        assertEquals(0.75f, line("Cashew").getQuantity(), 0);
        // Worked total: 2 Tea + 1 Samosa + 1 Coffee + 0.75 Cashew = 4.75.
        assertEquals("4.75", pos.totalQuantity.getText().toString());
    }

    @Test
    public void emptyEnterOpensSearchThatAsksQuantity() {
        POSActivity.askQuantityOnSearch = true;
        // Enter on an empty box opens the search dialog; with askQuantityOnSearch on, picking a
        // result asks for a quantity first.
        enter(pos.searchProduct);
        Dialog search = dialog();
        type(search, R.id.searchKeyword, "Cof");
        RecyclerView results = search.findViewById(R.id.productList);
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        Dialog quantity = dialog();
        type(quantity, R.id.quantity, "3");
        click(quantity, R.id.confirmButton);
        assertEquals(3f, line("Coffee").getQuantity(), 0);
        // Confirming the quantity also closes the search dialog.
        assertFalse(search.isShowing());

        // A result row that showed a picture shows none for a product without one.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG gives Cocoa a stored picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        db.insertProduct("P5", "Cocoa", "8905", "", "Drinks", "Nos", "0", "0", "", "0", 0,
                40, 40, 40, 40, 40, 0, 0, 0, 0, 0, 0, 0, 0, png.toByteArray());
        enter(pos.searchProduct);
        search = dialog();
        type(search, R.id.searchKeyword, "Cocoa");
        // The same row view serves the next result, so its image must be cleared for Coffee, which
        // has none.
        ImageView picture = search.findViewById(R.id.productList).findViewById(R.id.productImage);
        assertNotNull(picture.getDrawable());
        type(search, R.id.searchKeyword, "Coffee");
        assertNull(picture.getDrawable());
    }

    @Test
    public void priceGroupRepricesGridAndCart() {
        tapProduct("Tea");
        pos.priceOptionLayout.performClick();
        Dialog options = dialog();
        AbsListView list = options.findViewById(R.id.priceOptionsList);
        // Five options show while every bill type is visible; index 1 is DineIn (AC).
        assertEquals(5, list.getCount());
        assertEquals("DineIn (AC)", list.getItemAtPosition(1));
        clickItem(list, 1);
        assertEquals("DineIn (AC)", pos.priceOption.getText().toString());
        View tile = pos.productsGridAdapter.getView(0, null, pos.productsGridView);
        assertEquals("20.00", rowText(tile, R.id.productPrice));
        assertEquals(20f, line("Tea").getBasePrice(), 0);
        assertEquals(10f, line("Tea").getDiscountPercentage(), 0);
        // Worked: Tea's AC price 20 less its 10% AC discount gives 18.00, while the grid tile
        // shows the undiscounted 20.00.
        assertEquals("18.00", pos.subTotal.getText().toString());
    }

    @Test
    public void cartRowShowsLineAndChangesQuantity() {
        tapProduct("Samosa");
        tapProduct("Samosa");
        View row = pos.cartList.getChildAt(0);
        assertEquals("Samosa", rowText(row, R.id.productName));
        assertEquals("2", rowText(row, R.id.quantity));
        assertEquals("15.00", rowText(row, R.id.unitPrice));
        assertEquals("30.00", rowText(row, R.id.totalPrice));

        // Tapping the quantity opens a keypad; a zero is refused with an error on its field, and
        // the dialog stays open for a new entry.
        row.findViewById(R.id.quantity).performClick();
        Dialog keypad = dialog();
        click(keypad, R.id.zero);
        click(keypad, R.id.confirmButton);
        assertNotNull(((TextView) keypad.findViewById(R.id.quantity)).getError()); // 0 refused
        click(keypad, R.id.clear);
        click(keypad, R.id.five);
        click(keypad, R.id.dot);
        click(keypad, R.id.five);
        click(keypad, R.id.confirmButton);
        // Worked: 5.5 × 15 = 82.50, rounded up to 83.00 with a round-off of 0.50.
        assertEquals(5.5f, line("Samosa").getQuantity(), 0);
        assertEquals("5.5", rowText(pos.cartList.getChildAt(0), R.id.quantity));
        assertEquals("82.50", pos.subTotal.getText().toString());
        assertEquals("83.00", pos.grandTotal.getText().toString());
        assertEquals("0.50", pos.roundOff.getText().toString());
    }

    @Test
    public void swipeMarksLineThenRemovesUnlessUndone() {
        tapProduct("Tea");
        tapProduct("Coffee");
        swipeLeft(0);
        // A swipe first marks the line with an undo button; pressing undo keeps both lines.
        assertEquals(View.VISIBLE, pos.cartList.getChildAt(0).findViewById(R.id.undoButton).getVisibility());
        pos.cartList.getChildAt(0).findViewById(R.id.undoButton).performClick();
        // Advances the looper through four seconds, so any delayed removal would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, POSActivity.cartModelArrayList.size());

        swipeLeft(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, POSActivity.cartModelArrayList.size());
        assertEquals("Coffee", POSActivity.cartModelArrayList.get(0).getProductName());
        assertEquals("1", pos.totalRecords.getText().toString());
        // With Tea gone, one line remains and the subtotal is Coffee's 25.00.
        assertEquals("25.00", pos.subTotal.getText().toString());
    }

    @Test
    public void cartKeepsRefreshingAfterPauseResumeAndOneSwipeRemovesOneLine() {
        tapProduct("Tea");
        // After a pause and resume, new taps must still appear as rows, and swiping the middle row
        // must remove exactly Coffee.
        controller.pause().resume();
        idle();
        tapProduct("Coffee");
        tapProduct("Samosa");
        assertEquals(3, pos.cartList.getChildCount());
        swipeLeft(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, POSActivity.cartModelArrayList.size());
        assertNull(line("Coffee"));
        assertEquals(2, pos.cartList.getChildCount());
    }

    @Test
    public void customerFoundByMobileSetsIgst() {
        pos.customerNameLayout.performClick();
        Dialog dialog = dialog();
        // Find looks the customer up by mobile and fills name and state, and Select then copies
        // them into AppData.
        type(dialog, R.id.customerMobile, "9876543210");
        click(dialog, R.id.findButton);
        assertEquals("Ravi Karnataka", text(dialog, R.id.customerName) + " " + text(dialog, R.id.state));
        click(dialog, R.id.selectButton);
        assertEquals("Ravi", pos.customerName.getText().toString());
        assertEquals("Ravi", AppData.customerName);
        // The seeded customer gets CC-0001; the customer added in the next test gets CC-0002.
        assertEquals("CC-0001", AppData.customerCode);
        assertTrue(POSActivity.isIGST); // Karnataka vs the organization's Tamil Nadu
        tapProduct("Tea");
        assertTrue(line("Tea").isIGST());
    }

    @Test
    public void newCustomerNeedsNameThenIsAdded() {
        pos.customerNameLayout.performClick();
        Dialog dialog = dialog();
        type(dialog, R.id.customerMobile, "9000000001");
        // Select with an unknown mobile and no name sets an error on the name field and inserts
        // nothing.
        click(dialog, R.id.selectButton);
        assertNotNull(((EditText) dialog.findViewById(R.id.customerName)).getError());
        assertNull(db.getCustomerByMobile("9000000001"));
        type(dialog, R.id.customerName, "Meena");
        type(dialog, R.id.state, "Tamil Nadu");
        type(dialog, R.id.stateCode, "33");
        click(dialog, R.id.selectButton);
        assertEquals("Meena", db.getCustomerByMobile("9000000001").getName());
        assertEquals("CC-0002", AppData.customerCode);
        assertEquals("Meena", pos.customerName.getText().toString());
        assertFalse(POSActivity.isIGST); // the organization's own state: CGST + SGST
        tapProduct("Tea");
        assertFalse(line("Tea").isIGST());
    }

    @Test
    public void customerChangeRefusedWithItemsAndNoCustomer() {
        tapProduct("Tea");
        Dialog before = ShadowDialog.getLatestDialog();
        pos.customerNameLayout.performClick();
        // No dialog opens once the cart holds items; only the toast appears.
        assertSame(before, dialog());
        assertEquals("Can't change while cart having products", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tableChosenFromFloor() {
        pos.tableNameLayout.performClick();
        Dialog dialog = dialog();
        AbsListView tables = dialog.findViewById(R.id.tableGrid);
        // With All Floors selected, all three tables show.
        assertEquals(3, tables.getCount()); // All Floors
        TableRow floors = (TableRow) ((TableLayout) dialog.findViewById(R.id.floors)).getChildAt(0);
        ArrayList<String> names = new ArrayList<>();
        View ground = null;
        for (int i = 0; i < floors.getChildCount(); i++) {
            String name = ((TextView) floors.getChildAt(i)).getText().toString();
            // Hidden tabs are skipped, so only visible floor names are collected; First is listed
            // before Ground even though Ground was inserted first.
            if (floors.getChildAt(i).getVisibility() == View.VISIBLE) names.add(name);
            if (name.equals("Ground")) ground = floors.getChildAt(i);
        }
        assertEquals("[All Floors, First, Ground]", names.toString());
        ground.performClick();
        tables = dialog.findViewById(R.id.tableGrid);
        assertEquals(2, tables.getCount());
        // Position 1 on the Ground floor is G2; the label joins floor and table with a dash, while
        // AppData keeps only the table.
        clickItem(tables, 1);
        assertEquals("Ground-G2", pos.tableName.getText().toString());
        assertEquals("G2", AppData.tableName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearResetsAtOnceWhenEmptyAndAsksWhenNot() {
        AppData.customerCode = "CC-0001";
        AppData.customerName = "Ravi";
        AppData.floorName = "Ground";
        AppData.tableName = "G1";
        POSActivity.selectedPriceGroup = "Special";
        // With an empty cart, clear resets customer, table and price group at once, without
        // asking.
        pos.clearButton.performClick();
        assertEquals("", AppData.customerCode + AppData.customerName + AppData.floorName + AppData.tableName);
        assertEquals("DineIn (Non-AC)", pos.priceOption.getText().toString());

        tapProduct("Tea");
        pos.clearButton.performClick();
        // With an item in the cart, clear asks first and keeps the cart until confirmed.
        Dialog confirm = dialog();
        assertEquals(1, POSActivity.cartModelArrayList.size());
        click(confirm, R.id.confirmButton);
        assertEquals(0, POSActivity.cartModelArrayList.size());
        assertEquals("0", pos.totalRecords.getText().toString());
    }

    @Test
    public void printWithEmptyCartWarns() {
        pos.printButton.performClick();
        idle();
        assertEquals("Cart is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashReceptionThenSaveWithoutPrinting() {
        // The switch is saved after POSActivity was built, yet printing still opens the payment
        // dialog.
        billSettings(R.id.cashReception);
        AppData.customerCode = "CC-0001";
        AppData.floorName = "Ground";
        AppData.tableName = "G1";
        // Prefix 1 and the first number give 1-0001.
        assertEquals("1-0001", pos.billNumber.getText().toString());
        tapProduct("Tea");
        tapProduct("Tea");
        pos.printButton.performClick();
        Dialog cash = dialog();
        assertEquals("20.00", text(cash, R.id.billAmount));
        type(cash, R.id.amountCash, "10");
        type(cash, R.id.amountUPI, "5");
        click(cash, R.id.confirmButton);
        // Worked: 2 × 10 = 20 due, and 10 cash + 5 UPI = 15 is refused.
        assertEquals("Entered value lesser than bill amount", text(cash, R.id.errorText));
        type(cash, R.id.amountCash, "45");
        click(cash, R.id.confirmButton);
        Dialog paid = dialog();
        // 45 cash + 5 UPI = 50, so the balance is 30.00.
        assertEquals("30.00", text(paid, R.id.balance));

        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT Invoice_Table_Id, Bill_Number, Grand_Total,"
                + " Amount_Received_Cash, Amount_Received_Upi, Balance_Amount, Customer_Code FROM Invoice", null)) {
            assertTrue(c.moveToFirst());
            // The saved invoice holds bill number, total, cash, UPI, balance and customer code;
            // its line rows are found by Invoice_Table_Id.
            assertEquals("1-0001|20|45|5|30|CC-0001", c.getString(1) + "|" + c.getString(2) + "|"
                    + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getString(6));
            try (Cursor p = db.getReadableDatabase().rawQuery("SELECT Product_Code, Quantity FROM Invoice_Products"
                    + " WHERE Invoice_Table_Id=?", new String[]{c.getString(0)})) {
                assertTrue(p.moveToFirst());
                assertEquals("P1 2.0", p.getString(0) + " " + p.getFloat(1));
            }
        }
        // Saving clears the cart, the customer and the table, and moves the bill number on to
        // 1-0002.
        assertEquals(0, POSActivity.cartModelArrayList.size());
        assertEquals("", AppData.customerCode + AppData.tableName + pos.tableName.getText());
        assertEquals("1-0002", pos.billNumber.getText().toString());
    }
}
