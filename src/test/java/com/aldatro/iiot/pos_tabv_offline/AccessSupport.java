/*
 * Static shortcuts shared by the Access tests, letting each test read as a sequence of user steps.
 * prefs and db build new wrappers over the Robolectric application on every call, and each test
 * reads back through them what it wrote. Helpers that trigger UI work idle the main looper, so
 * posted work finishes before the caller asserts.
 */
package com.aldatro.iiot.pos_tabv_offline;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.MySharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shortcuts shared by the Access* tests. */
final class AccessSupport {

    static MySharedPrefs prefs() {
        return new MySharedPrefs(RuntimeEnvironment.getApplication());
    }

    /** The login screen as registration leaves it, with a business type stored. */
    static LoginActivity openLogin() {
        // The business type is stored before the activity is built, so it is already present
        // during setup.
        prefs().putString("businessType", "Bakery");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    static long employee(String code, String name, String username, String password, String rightsGroup) {
        // Department and designation are fixed to Sales and Cashier, which a successful login
        // copies into AppData.
        return db().insertEmployee(code, name, "Male", "", "", "Sales", "Cashier", rightsGroup, "", "", username, password, "", "", "");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Measures and lays out a list as its screen does after its data changed. */
    static void layout(View list) {
        // A fixed 480 by 1600 exact measure and layout lets the list create its child rows without
        // a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // getError returns null when no error is set, and that null is passed through so tests can
        // assert that no error was shown.
        return error == null ? null : error.toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call sees only starts that happened
        // since the previous call. Null means nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Day-first date, days from today. */
    static String day(int days) {
        // The long literal keeps the multiply in long. For example, 30 days is 2,592,000,000 ms,
        // which is past the int maximum. day(-1) gives yesterday.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Idles the main looper until Volley delivers a toast ending with the text. */
    static String awaitToast(String ending) throws InterruptedException {
        // Polls up to 600 times with a 50 ms sleep, about 30 seconds. Volley finishes off the main
        // thread and then posts its callback to the main looper.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String text = toast();
            if (text != null && text.endsWith(ending)) return text;
            Thread.sleep(50);
        }
        // Passing null to assertNotNull always fails, with a message that shows the last toast.
        // The return after it is only reached if the assertion passes, which it cannot.
        assertNotNull("no toast ending " + ending + ", last: " + toast(), null);
        return null;
    }
}
