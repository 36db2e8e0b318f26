/*
 * Lists employees in a ListView, each row with a spinner to choose a rights group and a button to
 * save it. getView binds the employee details, selects the row's current group in the spinner and
 * tags the save button with its position. The adapter itself is the click listener for every save
 * button: onClick reads the tagged position and the spinner beside the button, writes the choice
 * through DBHelper, and updates the in-memory model only when the database reports a changed row.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.UserRightsModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserRightsListAdapter extends ArrayAdapter<UserRightsModel> implements View.OnClickListener {

    private ArrayList<UserRightsModel> dataSet;
    private Context context;
    DBHelper dbHelper;
    boolean editTextChanged = false;
    /**
     * The fixed choices offered in every row's spinner; their order defines the spinner positions
     * used by getView.
     */
    List<String> rightsGroups = Arrays.asList("Admin", "Manager", "Cashier L1", "Cashier L2");

    // View lookup cache
    private static class ViewHolder {
        TextView employeeCode;
        TextView employeeName;
        TextView department;
        TextView designation;
        Spinner rightsSpinner;
        Button saveButton;
    }

    public UserRightsListAdapter(Context context, ArrayList<UserRightsModel> data) {
        super(context, R.layout.user_rights_item, data);
        this.dataSet = data;
        this.context = context;
        dbHelper = new DBHelper(context);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Uses IGST alone only when CGST and SGST are both zero and IGST is positive, otherwise the
     * sum of CGST and SGST. E.g. 0, 0, 12 gives rate 12, while 9, 9, 18 gives rate 18 from CGST
     * plus SGST.
     */
    private float getInclusiveTaxPrice(String price, float cgst, float sgst, float igst) {
        float value;
        if (cgst == 0f && sgst == 0f && igst > 0) {
            value = MathUtils.getTaxInclusivePrice(MathUtils.getFloat(price), igst);
        } else {
            value = MathUtils.getTaxInclusivePrice(MathUtils.getFloat(price), cgst + sgst);
        }
        return value;
    }

    /**
     * Chooses the rate the same way as getInclusiveTaxPrice, passing it to the exclusive-price
     * calculation instead.
     */
    private float getExclusiveTaxPrice(String price, float cgst, float sgst, float igst) {
        float value;
        if (cgst == 0f && sgst == 0f && igst > 0) {
            value = MathUtils.getTaxExclusivePrice(MathUtils.getFloat(price), igst);
        } else {
            value = MathUtils.getTaxExclusivePrice(MathUtils.getFloat(price), cgst + sgst);
        }
        return value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UserRightsModel userRightsModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.user_rights_item, parent, false);
            viewHolder.employeeCode = convertView.findViewById(R.id.employeeCode);
            viewHolder.employeeName = convertView.findViewById(R.id.employeeName);
            viewHolder.department = convertView.findViewById(R.id.department);
            viewHolder.designation = convertView.findViewById(R.id.designation);
            viewHolder.rightsSpinner = convertView.findViewById(R.id.rightsSpinner);
            viewHolder.saveButton = convertView.findViewById(R.id.saveButton);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (userRightsModel != null) {
            viewHolder.employeeCode.setText(userRightsModel.getEmployeeCode());
            viewHolder.employeeName.setText(userRightsModel.getEmployeeName());
            viewHolder.department.setText(userRightsModel.getDepartment());
            viewHolder.designation.setText(userRightsModel.getDesignation());
            // A new spinner adapter is set on every bind, so a recycled row always shows the full
            // choice list.
            viewHolder.rightsSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, rightsGroups));
            // indexOf returns -1 for a group not in the list or a null group, and Math.max turns
            // that into 0, so such employees show "Admin" selected.
            viewHolder.rightsSpinner.setSelection(Math.max(0, rightsGroups.indexOf(userRightsModel.getRightsGroup())));
            // The position in the tag lets the single shared onClick find which row's button was
            // pressed.
            viewHolder.saveButton.setTag(position);
            viewHolder.saveButton.setOnClickListener(this);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored in getView.
        UserRightsModel userRightsModel = getItem((int) v.getTag());
        // Relies on the spinner and the button sharing the same direct parent in the row layout.
        String rightsGroup = (String) ((Spinner) ((View) v.getParent()).findViewById(R.id.rightsSpinner)).getSelectedItem();
        // Only a positive count of updated rows counts as success; otherwise the model keeps its
        // old group and an error is shown.
        if (dbHelper.updateRightsGroup(userRightsModel.getEmployeeMasterID(), rightsGroup) > 0) {
            userRightsModel.setRightsGroup(rightsGroup);
            AlertUtils.showSuccessSnackBar(v, userRightsModel.getEmployeeName() + " is now " + rightsGroup);
        } else {
            AlertUtils.showErrorSnackBar(v, "Unable to save rights");
        }
    }
}
