/*
 * Static helpers for short user feedback: Material snackbars anchored on a view, short toasts, and
 * a one-button dialog.
 */
package com.aldatro.iiot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class AlertUtils {

    public static void showSnackBar(View view, String message) {
        showSnackBar(view, message, Snackbar.LENGTH_LONG);
    }

    public static void showSnackBar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }

    /**
     * Success and error variants show the same long snackbar as showSnackBar, with no styling of
     * their own.
     */
    public static void showSuccessSnackBar(View view, String message) {
        showSnackBar(view, message);
    }

    public static void showErrorSnackBar(View view, String message) {
        showSnackBar(view, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSimpleAlert(Activity activity, String title, String message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
