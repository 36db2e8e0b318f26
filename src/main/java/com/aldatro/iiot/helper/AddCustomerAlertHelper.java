/*
 * One DBHelper, created when the dialog is shown, serves the suggestions, both button listeners
 * and isOtherState. Find and the suggestion list only fill the form. Select looks the number up
 * again itself, so typing a number and pressing Select works without Find, and the typed details
 * are used only when no stored customer has that mobile. A failed check leaves the dialog open
 * with an error shown.
 */
package com.aldatro.iiot.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.interfaces.SimpleCallback;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.model.OrganizationModel;
import com.aldatro.iiot.pos_tabv_offline.POSActivity;
import com.aldatro.iiot.pos_tabv_offline.R;

import java.util.Objects;

/**
 * Quick customer dialog of the billing screen. The mobile number finds a stored customer (Find,
 * or picking a suggested number); an unknown number is added with the typed details on Select.
 * Select makes the customer the bill's customer in AppData, sets POSActivity.isIGST when the
 * customer's state differs from the organization's, and reports to the callback.
 */
public class AddCustomerAlertHelper {

    private DBHelper dbHelper;

    public void showAlert(Activity activity, SimpleCallback callback) {
        dbHelper = new DBHelper(activity);

        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        // Must come before setContentView, as Android needs window features set before content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_customer_alert);
        // Width comes from the customer_dialog_width dimension; height follows the content.
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) activity.getResources().getDimension(R.dimen.customer_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);

        AutoCompleteTextView customerMobile = dialog.findViewById(R.id.customerMobile);
        Button findButton = dialog.findViewById(R.id.findButton);
        TextView statusText = dialog.findViewById(R.id.statusText);
        EditText customerName = dialog.findViewById(R.id.customerName);
        EditText gstNumber = dialog.findViewById(R.id.gstNumber);
        EditText state = dialog.findViewById(R.id.state);
        EditText stateCode = dialog.findViewById(R.id.stateCode);
        TextView errorText = dialog.findViewById(R.id.errorText);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        Button selectButton = dialog.findViewById(R.id.selectButton);

        // The suggestions are read once when the dialog opens; a customer added by Select appears
        // only in the next dialog.
        customerMobile.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, dbHelper.getCustomerNumbers()));

        View.OnClickListener findListener = v -> {
            String mobile = customerMobile.getText().toString().trim();
            if (mobile.isEmpty()) {
                customerMobile.setError("Enter mobile number");
                return;
            }
            // A found customer is shown read-only; a new one is typed in.
            ContactsModel customer = dbHelper.getCustomerByMobile(mobile);
            statusText.setText(customer != null ? "Customer found" : "New customer, enter the details");
            EditText[] fields = {customerName, gstNumber, state, stateCode};
            // Values are in the same order as fields, so index i fills the matching box; a new
            // customer gets four empty boxes.
            String[] values = customer != null
                    ? new String[]{customer.getName(), customer.getGstNumber(), customer.getState(), customer.getStateCode()}
                    : new String[]{"", "", "", ""};
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(values[i]);
                fields[i].setEnabled(customer == null);
            }
        };
        findButton.setOnClickListener(findListener);
        // Picking a suggestion has already put the number in the box, so it runs the same lookup
        // as Find.
        customerMobile.setOnItemClickListener((parent, view, position, id) -> findListener.onClick(view));

        selectButton.setOnClickListener(v -> {
            String mobile = customerMobile.getText().toString().trim();
            if (mobile.isEmpty()) {
                customerMobile.setError("Enter mobile number");
                return;
            }
            String code, name, customerState, customerStateCode;
            // A stored customer's own details win over whatever is typed in the form.
            ContactsModel customer = dbHelper.getCustomerByMobile(mobile);
            if (customer != null) {
                code = customer.getCode();
                name = customer.getName();
                customerState = customer.getState();
                customerStateCode = customer.getStateCode();
            } else {
                name = customerName.getText().toString().trim();
                if (name.isEmpty()) {
                    customerName.setError("Enter customer name");
                    return;
                }
                customerState = state.getText().toString().trim();
                customerStateCode = stateCode.getText().toString().trim();
                // GST number, state and state code may be empty; only the name is required.
                code = dbHelper.insertCustomer(name, gstNumber.getText().toString().trim(), mobile,
                        customerState, customerStateCode);
                // A null code means the row was not stored; the error shows and the bill's
                // customer is left unchanged.
                if (code == null) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Customer not saved");
                    return;
                }
            }
            AppData.customerCode = code;
            AppData.customerName = name;
            POSActivity.isIGST = isOtherState(customerState, customerStateCode);
            dialog.dismiss();
            // Dismissed before the callback, which then sees the new AppData customer and isIGST.
            callback.onClick(0);
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * A customer without a state code is taken as local (CGST + SGST). An organization without a
     * state code (as FirstLoad seeds it) is compared by its State instead.
     */
    private boolean isOtherState(String customerState, String customerStateCode) {
        if (customerStateCode == null || customerStateCode.isEmpty()) {
            return false;
        }
        // With organization code 29, customer code 29 gives false (local) and 33 gives true
        // (IGST); with no organization row the customer counts as other-state.
        OrganizationModel organization = dbHelper.getOrganizationDetails();
        if (organization != null && (organization.getStateCode() == null || organization.getStateCode().isEmpty())) {
            // Case is ignored, so states differing only in capitals still count as local.
            return !organization.getState().equalsIgnoreCase(customerState);
        }
        return organization == null || !customerStateCode.equals(organization.getStateCode());
    }
}
