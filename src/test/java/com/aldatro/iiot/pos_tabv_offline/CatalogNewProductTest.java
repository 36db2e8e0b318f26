/*
 * Checks the product editor in create and edit modes against Product_Master. setUp seeds two
 * categories, a tax group with CGST 2, SGST 3 and IGST 5, and a KOT department, then clears the
 * list's isUpdated flag. Creating a product requires a name and a dine-in non-AC price, and stores
 * the chosen category, tax rates, KOT department and flags. Editing an existing product changes
 * its fields but keeps its own tax rates.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.CatalogSeed.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogNewProductTest {
    DBHelper db;

    @Before
    public void setUp() {
        db = db();
        // The stored row later shows Snacks for spinner position 1.
        db.insertCategory("Drinks", "Active");
        db.insertCategory("Snacks", "Active");
        db.insertTaxGroup("GST 5", "2", "3", "5", "Active");
        // The KOT spinner's position 1 stores Print_KOT 1 with department Bar.
        db.insertKOT("Bar", "127.0.0.1", "9100", "Active");
        ProductsListActivity.isUpdated = false;
    }

    @Test
    public void newProductNeedsNameAndPriceThenStoresWhatWasEntered() {
        Activity activity = Robolectric.buildActivity(NewProductActivity.class).setup().get();
        // Idles so the spinners and the generated code are filled in during setup before they are
        // read.
        idle();
        assertEquals("PC-0001", text(activity, R.id.productCode));
        activity.findViewById(R.id.saveProductButton).performClick();
        assertNotNull(error(activity, R.id.productName));
        assertNotNull(error(activity, R.id.dineNonAcPrice));
        assertFalse(activity.isFinishing());

        type(activity, R.id.productName, "Lime Soda");
        type(activity, R.id.dineNonAcPrice, "40");
        type(activity, R.id.takeawayDiscount, "5");
        ((CheckBox) activity.findViewById(R.id.weighableCheck)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.kotSpinner)).setSelection(1);
        // The displayed rates match the seeded tax group's 2, 3 and 5 once the looper has run.
        idle();
        assertEquals("CGST 2.0 %, SGST 3.0 %, IGST 5.0 %", text(activity, R.id.taxDetails));
        activity.findViewById(R.id.saveProductButton).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(ProductsListActivity.isUpdated);
        // The takeaway discount of 5 and the tax group's rates appear in the stored row along with
        // the chosen category and department.
        assertEquals("Lime Soda|Snacks|1|1|Bar|40|5|2|3|5", sql("SELECT Product_Name||'|'||Product_Category||'|'||Is_Weighable"
                + "||'|'||Print_KOT||'|'||Kitchen_Department||'|'||DineIn_NonAC_Price||'|'||Discount_Takeaway"
                + "||'|'||CGST_Percentage||'|'||SGST_Percentage||'|'||IGST_Percentage FROM Product_Master"));
    }

    @Test
    public void insertKeepsRatesAndEditUpdatesTheProductKeepingThem() {
        // The rates 6, 7 and 12 are inserted directly rather than through the tax group, so the
        // edit must keep them instead of taking the group's 2, 3 and 5.
        db.insertProduct("PC-0007", "Tea", "", "", "Drinks", "Nos", "0", "0", null, "0", 0, 10, 10, 10, 10, 10,
                0, 0, 0, 0, 0, 6, 7, 12, null);
        // "All Categories" lists every product, and this test has only one.
        ProductModel tea = db.getProductsList("All Categories", false).get(0);
        assertEquals("6.0|7.0", tea.getCgst() + "|" + tea.getSgst());

        Intent intent = new Intent().putExtra("productModel", tea);
        Activity activity = Robolectric.buildActivity(NewProductActivity.class, intent).setup().get();
        idle();
        assertEquals("PC-0007", text(activity, R.id.productCode));
        assertEquals("Tea", text(activity, R.id.productName));
        assertEquals("CGST 6.0 %, SGST 7.0 %, IGST 12.0 %", text(activity, R.id.taxDetails));
        type(activity, R.id.productName, "Masala Tea");
        type(activity, R.id.takeawayPrice, "12.5");
        activity.findViewById(R.id.saveProductButton).performClick();

        assertTrue(activity.isFinishing());
        // The name and takeaway price change, while the category and all three rates stay as
        // inserted.
        assertEquals("Masala Tea|Drinks|12.5|6|7|12", sql("SELECT Product_Name||'|'||Product_Category||'|'||Takeaway_Price"
                + "||'|'||CGST_Percentage||'|'||SGST_Percentage||'|'||IGST_Percentage FROM Product_Master"));
    }
}
