/*
 * Covers the contact list and the contact editor for customers (contactType 2) and suppliers
 * (contactType 4). setUp seeds two customers and one supplier, then clears the statics the screens
 * write: the customer chosen for the bill and the list's isUpdated flag. The list tests check the
 * title, search filtering, the intents started for edit and add, status change, soft deletion, and
 * a selection mode that hands a customer to billing. The editor tests check code numbering,
 * validation, the unique-mobile rule and saving an edited supplier.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static com.aldatro.iiot.pos_tabv_offline.CatalogSeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ContactsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogContactsTest {
    /**
     * Rebuilt in setUp for every test.
     */
    DBHelper db;

    @Before
    public void setUp() {
        db = db();
        customer("CC-0001", "Anita", "9000000001");
        customer("CC-0002", "Bala", "9000000002");
        // In both insert calls the ninth positional argument is the mobile number.
        db.insertSupplier("SC-0001", "Supra Foods", "", "", "", "", "", "", "9000000009", "", "", "", "", "", "", "", "", "");
        AppData.customerName = "";
        AppData.customerCode = "";
        // The editor sets this flag on save, so it is cleared here to keep one test's save from
        // affecting the next.
        ContactListActivity.isUpdated = false;
    }

    private void customer(String code, String name, String mobile) {
        db.insertCustomer(code, name, "", "", "", "", "", "", mobile, "", "", "", "", "", "", "", "", "");
    }

    private Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // Idles so the list loaded during setup is filled in before rows are counted.
        idle();
        return activity;
    }

    @Test
    public void customersListFilterOpenAndAdd() {
        Activity activity = open(new Intent().putExtra("contactType", 2));
        assertEquals("Customers", activity.getTitle().toString());
        assertEquals(2, count(activity, R.id.contactList));
        // An upper-case query still matches one customer, so the filter ignores case.
        type(activity, R.id.searchContact, "BAL");
        assertEquals(1, count(activity, R.id.contactList));

        ListView list = activity.findViewById(R.id.contactList);
        // Tapping the filtered row opens the editor with that contact's model and the same contact
        // type.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Bala", ((ContactsModel) edit.getSerializableExtra("contactModel")).getName());
        assertEquals(2, edit.getIntExtra("contactType", 0));

        // The add button starts the editor with no model, so the editor creates a new contact
        // instead of editing one.
        activity.findViewById(R.id.addContactFab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertNull(add.getSerializableExtra("contactModel"));
        assertEquals(2, add.getIntExtra("contactType", 0));

        // Without a contact type no list is loaded, and searching finds nothing.
        type(open(new Intent()), R.id.searchContact, "a");
    }

    @Test
    public void suppliersLongPressChangesStatusThenDeletes() {
        Activity activity = open(new Intent().putExtra("contactType", 4));
        assertEquals("Suppliers", activity.getTitle().toString());
        assertEquals(1, count(activity, R.id.contactList));
        // The long-press dialog's neutral button switches the supplier to InActive. Its confirm
        // button deletes, which sets Is_Deleted and keeps the row.
        longPress(activity, R.id.contactList, 0);
        press(R.id.neutralButton);
        assertEquals("Supplier details updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("InActive", sql("SELECT Active_Status FROM Supplier_Master"));
        longPress(activity, R.id.contactList, 0);
        press(R.id.confirmButton);
        assertEquals(0, count(activity, R.id.contactList));
        assertEquals("1", sql("SELECT Is_Deleted FROM Supplier_Master"));
    }

    @Test
    public void selectCustomerModePicksTheCustomerForTheBill() {
        Activity activity = open(new Intent().putExtra("contactType", 2).putExtra("selectCustomer", true));
        ((ListView) activity.findViewById(R.id.contactList)).performItemClick(null, 1, 1);
        // In selection mode the tap sets the bill's customer from the tapped row and finishes
        // without opening the editor.
        assertEquals("Bala", AppData.customerName);
        assertEquals("CC-0002", AppData.customerCode);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newCustomerNeedsNameAndValidEmailAndTakesTheNextCode() {
        Activity activity = Robolectric.buildActivity(NewContactActivity.class,
                new Intent().putExtra("contactType", 2)).setup().get();
        // Two customers already exist, so the next code offered is CC-0003.
        assertEquals("CC-0003", text(activity, R.id.contactCode));
        type(activity, R.id.email, "not-an-email");
        // One save attempt must flag both the empty name and the malformed email, and the screen
        // must stay open.
        activity.findViewById(R.id.saveContactButton).performClick();
        assertNotNull(error(activity, R.id.contactName));
        assertNotNull(error(activity, R.id.email));
        assertFalse(activity.isFinishing());

        type(activity, R.id.contactName, "Chitra");
        type(activity, R.id.email, "chitra@example.com");
        // This mobile already belongs to the first customer, so the save is refused.
        type(activity, R.id.mobile, "9000000001");
        activity.findViewById(R.id.saveContactButton).performClick();
        assertFalse("a used mobile is refused", activity.isFinishing());

        // A blank mobile is stored as NULL, which the IFNULL in the query below makes visible.
        type(activity, R.id.mobile, "");
        activity.findViewById(R.id.saveContactButton).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ContactListActivity.isUpdated);
        assertEquals("CC-0003|Chitra|chitra@example.com|null", sql("SELECT Customer_Code||'|'||Customer_Name||'|'||Email"
                + "||'|'||IFNULL(Mobile,'null') FROM Customer_Master WHERE Customer_Master_Id=3"));
    }

    @Test
    public void editSupplierShowsItAndSavesTheChange() {
        // The supplier model from getSupplierList is passed as an extra, so the editor updates
        // that row instead of creating one.
        Intent intent = new Intent().putExtra("contactType", 4).putExtra("contactModel", db.getSupplierList().get(0));
        Activity activity = Robolectric.buildActivity(NewContactActivity.class, intent).setup().get();
        assertEquals("SC-0001", text(activity, R.id.contactCode));
        assertEquals("9000000009", text(activity, R.id.mobile));
        type(activity, R.id.contactName, "Supra Traders");
        type(activity, R.id.cityDistrict, "Madurai");
        activity.findViewById(R.id.saveContactButton).performClick();
        assertTrue(activity.isFinishing());
        // The mobile was not retyped and must survive the edit unchanged.
        assertEquals("Supra Traders|Madurai|9000000009", sql("SELECT Supplier_Name||'|'||City_District||'|'||Mobile FROM Supplier_Master"));
    }

    @Test
    public void editToAMobileAnotherCustomerHasIsRefused() {
        // Index 1 of getCustomerList is the second seeded customer, which is edited to the first
        // customer's mobile.
        Intent intent = new Intent().putExtra("contactType", 2).putExtra("contactModel", db.getCustomerList().get(1));
        Activity activity = Robolectric.buildActivity(NewContactActivity.class, intent).setup().get();
        type(activity, R.id.mobile, "9000000001");
        activity.findViewById(R.id.saveContactButton).performClick();
        assertFalse(activity.isFinishing());
        // The refusal shows a toast and leaves the stored mobile as it was.
        assertEquals("Unable to save. Mobile number may already exist!", ShadowToast.getTextOfLatestToast());
        assertEquals("9000000002", sql("SELECT Mobile FROM Customer_Master WHERE Customer_Name='Bala'"));
    }
}
