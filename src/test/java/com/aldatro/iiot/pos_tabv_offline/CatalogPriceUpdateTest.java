/*
 * Checks the bulk price update for one price group. A row shows the current price, non-numeric
 * input is rejected, a valid price is written only to that group's column, and a reopened screen
 * shows it. openTakeawayRow builds a fresh activity, selects spinner position 2 and builds the
 * first row directly from the adapter.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.CatalogSeed.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.aldatro.iiot.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogPriceUpdateTest {

    @Test
    public void groupPriceIsListedStoredAndShownAgain() {
        DBHelper db = db();
        db.insertCategory("Drinks", "Active");
        // Tea is seeded at 10, and Delivery_Price still reading 10 after the update shows that
        // only the selected group's column changed.
        product(db, "PC-0001", "Tea", "Drinks", 10);
        View row = openTakeawayRow();
        EditText price = row.findViewById(R.id.productPrice);
        assertEquals("10.0", price.getText().toString());

        // "abc" is not a number, so the update sets an error and saves nothing.
        price.setText("abc");
        row.findViewById(R.id.updatePriceButton).performClick();
        assertNotNull(price.getError());
        price.setText("12.5");
        row.findViewById(R.id.updatePriceButton).performClick();
        assertEquals("Tea price updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("12.5|10", sql("SELECT Takeaway_Price||'|'||Delivery_Price FROM Product_Master"));
        // the product list that billing reads carries the new price
        assertEquals(12.5f, db.getProductsList("Drinks", true).get(0).getTakeawayPrice(), 0);
        // A new activity reads from the table, so the stored price is shown again.
        assertEquals("12.5", ((EditText) openTakeawayRow().findViewById(R.id.productPrice)).getText().toString());
    }

    private View openTakeawayRow() {
        Activity activity = Robolectric.buildActivity(PriceUpdateActivity.class).setup().get();
        idle();
        ((Spinner) activity.findViewById(R.id.priceGroupSpinner)).setSelection(2);
        idle();
        ListView list = activity.findViewById(R.id.productsList);
        // Calling getView with a null convertView builds row 0 directly, without laying out the
        // ListView.
        return list.getAdapter().getView(0, null, list);
    }
}
