/*
 * Drives the category list through adding, refusing a duplicate, renaming with a status change,
 * and deleting. After each step it checks the list row count and the tables. A product in Drinks
 * is seeded first, so the test can see the rename and the delete carry over to Product_Master.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.CatalogSeed.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogCategoriesTest {

    @Test
    public void addRefuseDuplicateRenameChangeStatusAndDelete() {
        // The product names its category as text and is inserted before a Drinks category exists.
        product(db(), "PC-0001", "Tea", "Drinks", 10);
        Activity activity = Robolectric.buildActivity(CategoriesListActivity.class).setup().get();
        for (String name : new String[]{"Drinks", "Snacks"}) {
            activity.findViewById(R.id.addCategoryFab).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.categoryName)).setText(name);
            press(R.id.insertCategoryButton);
        }
        // Adding an existing name must keep the dialog open with an error on the field and leave
        // the list at two rows.
        activity.findViewById(R.id.addCategoryFab).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(R.id.categoryName);
        name.setText("Drinks");
        press(R.id.insertCategoryButton);
        assertEquals("Category already available", String.valueOf(name.getError()));
        assertTrue(add.isShowing());
        add.dismiss();
        assertEquals(2, count(activity, R.id.categoryList));

        ListView list = activity.findViewById(R.id.categoryList);
        // Tapping row 0 edits the first category. The rename and the switched-off toggle are
        // stored as "InActive", and the product's category follows the new name.
        list.performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.categoryName)).setText("Beverages");
        ((ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.activeStatusToggle)).setChecked(false);
        press(R.id.insertCategoryButton);
        assertEquals("Beverages|InActive", sql("SELECT Product_Category||'|'||Active_Status FROM Category_Master WHERE Category_Master_Id=1"));
        assertEquals("Beverages", sql("SELECT Product_Category FROM Product_Master"));

        // A long press then confirm deletes the category, and its products are moved to
        // "Unspecified".
        longPress(activity, R.id.categoryList, 0);
        press(R.id.confirmButton);
        assertEquals(1, count(activity, R.id.categoryList));
        assertEquals("Unspecified", sql("SELECT Product_Category FROM Product_Master"));
    }
}
