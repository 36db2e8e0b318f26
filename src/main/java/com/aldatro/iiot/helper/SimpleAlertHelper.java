/*
 * Shows a full-width dialog with no title from the simple_alert layout and routes its buttons to a
 * SimpleAlertInterface. The shorter overload hides the neutral button; the longer one labels it
 * and passes that label to onNeutral. The callback target is kept in an instance field that the
 * button handlers read when a button is clicked. Each call on the same helper therefore replaces
 * the target for every dialog it has shown that is still open. dismissOnClick decides whether a
 * button press also closes the dialog; when it is false, closing is left to the callback or to the
 * user cancelling.
 */
package com.aldatro.iiot.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.pos_tabv_offline.R;

import java.util.Objects;

public class SimpleAlertHelper {
    /**
     * Read at click time through SimpleAlertHelper.this, not captured separately for each dialog.
     */
    private SimpleAlertInterface alertInterface;

    public void showAlert(Activity activity, String message, String confirmBtn, String cancelBtn, SimpleAlertInterface alertInterface, final boolean dismissOnClick) {
        this.alertInterface = alertInterface;
        final Dialog dialog = new Dialog(activity);
        // Cancelling with the back key closes the dialog without calling any method of the
        // interface.
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.simple_alert);
        // The width is written straight into the window's attributes before the dialog is shown.
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        TextView alertMessage = dialog.findViewById(R.id.alertMessage);
        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        Button neutralButton = dialog.findViewById(R.id.neutralButton);
        alertMessage.setText(message);
        confirmButton.setText(confirmBtn);
        cancelButton.setText(cancelBtn);
        // GONE removes the button from the layout, so it takes no space in the button row.
        neutralButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertHelper.this.alertInterface.onConfirm();
                // The callback always runs first; the dismissal follows only when requested.
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertHelper.this.alertInterface.onCancel();
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void showAlert(Activity activity, String message, String confirmBtn, String cancelBtn, final String neutralBtn, SimpleAlertInterface alertInterface, final boolean dismissOnClick) {
        this.alertInterface = alertInterface;
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.simple_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        TextView alertMessage = dialog.findViewById(R.id.alertMessage);
        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        Button neutralButton = dialog.findViewById(R.id.neutralButton);
        alertMessage.setText(message);
        confirmButton.setText(confirmBtn);
        cancelButton.setText(cancelBtn);
        neutralButton.setText(neutralBtn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertHelper.this.alertInterface.onConfirm();
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertHelper.this.alertInterface.onCancel();
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the neutral label, so one handler can tell apart dialogs that have
                // different neutral labels.
                SimpleAlertHelper.this.alertInterface.onNeutral(neutralBtn);
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
