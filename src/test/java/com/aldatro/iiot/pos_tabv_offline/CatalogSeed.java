/*
 * Static helpers shared by the Catalog* tests. They open a DBHelper on the Robolectric application
 * and idle the main looper. They insert a product that sets only code, name, category and price,
 * and read one value with SQL. They also read, type into, count and press views and dialogs.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test data and screen shortcuts shared by the Catalog* tests. */
final class CatalogSeed {

    static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one price goes to all five price arguments, and the other numeric fields are 0; the
     * insert's return value is passed back.
     */
    static long product(DBHelper db, String code, String name, String category, float price) {
        return db.insertProduct(code, name, "", "", category, "Nos", "0", "0", null, "0", 0, price, price, price, price, price,
                0, 0, 0, 0, 0, 0, 0, 0, null);
    }

    /** First value of a one-column query on the app database. */
    static String sql(String query) {
        // Both the helper and the cursor are closed on return; an empty result gives null.
        try (DBHelper db = db(); Cursor cursor = db.getReadableDatabase().rawQuery(query, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    static int count(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    /**
     * Calls the long-click listener directly, with a null view and the position as id, so it
     * throws a NullPointerException if no listener is set.
     */
    static void longPress(Activity activity, int id, int position) {
        AdapterView<?> list = activity.findViewById(id);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Presses a button of the dialog on top. */
    static void press(int id) {
        // Idles afterwards so work the button posts runs before the next assertion.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }
}
