package com.aldatro.iiot.pos_tabv_offline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.MathUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills saved the way POSActivity.insertInvoice saves them. */
class SummarySeed {
    static final String TODAY = CalenderUtils.getCurrentDate("dd-MM-yyyy");

    static CartModel tea(float qty) { return new CartModel("P1", "Tea", "", "Drinks", 9, 9, 0, 50, 59, 0, qty, false); }
    static CartModel cake(float base, boolean igst) { return new CartModel("P2", "Cake", "", "Bakery", 9, 9, 18, base, 0, 0, 1, igst); }

    /** pay: cash, card, upi, others, balance; customer null = walk-in; date dd-MM-yyyy HH:mm:ss. */
    static void bill(DBHelper db, String no, String date, String emp, String type, String customer, String status,
                     String[] pay, CartModel... items) {
        float total = 0;
        for (CartModel item : items) total += item.getTotalPrice();
        String grand = MathUtils.getDecimalString(total);
        TransactionModel model = new TransactionModel(null, no, date, emp, "T1", "1001", "001", "", "", type, customer,
                items[0].isIGST() ? "1" : "0", grand, "0", grand, status, pay[0], pay[1], pay[2], pay[3], pay[4], "", "Received",
                new ArrayList<>(Arrays.asList(items)));
        long id = db.insertTransaction(model);
        assertTrue(db.insertTransactionProducts(String.valueOf(id), model.getCartItems()) > 0);
    }

    /** Today: 4 bills of 531 (one void, compliment, credit); 01-03-2024..02-03-2024: 2 bills of 295. Returns the customer code. */
    static String seed() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertOrganization();
        db.insertEmployee("EMP1", "Asha", "", "", "1", "", "", "Admin", "", "", "asha", "1", "", "", "");
        db.insertEmployee("EMP2", "Ravi", "", "", "2", "", "", "Cashier", "", "", "ravi", "1", "", "", "");
        String c1 = db.insertCustomer("Kumar", "", "900", "Tamil Nadu", "33");
        bill(db, "B1", TODAY + " 10:00:00", "EMP1", "Takeaway", c1, "Completed", new String[]{"120", "0", "0", "0", "2"}, tea(2));
        bill(db, "B2", TODAY + " 11:00:00", "EMP2", "DineIn (AC)", null, "Credit", new String[]{"0", "236", "0", "0", "0"}, cake(200, false));
        bill(db, "B3", TODAY + " 12:00:00", "EMP1", "Takeaway", null, "Cancelled", new String[]{"0", "0", "59", "0", "0"}, tea(1));
        bill(db, "B4", TODAY + " 13:00:00", "EMP2", "Delivery", c1, "Compliment", new String[]{"0", "0", "0", "118", "0"}, cake(100, true));
        bill(db, "B5", "01-03-2024 12:00:00", "EMP1", "Takeaway", c1, "Completed", new String[]{"59", "0", "0", "0", "0"}, tea(1));
        bill(db, "B6", "02-03-2024 09:30:00", "EMP2", "Takeaway", null, "Completed", new String[]{"236", "0", "0", "0", "0"}, cake(200, false));
        db.close();
        return c1;
    }

    /** Sets a date through the picker that the date field opens. */
    static void pick(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work done on background threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
