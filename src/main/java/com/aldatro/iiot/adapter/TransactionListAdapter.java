package com.aldatro.iiot.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.interfaces.PrinterJunction;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

/**
 * ArrayAdapter for past bills. Each row shows the number, date, type, grand total, item count and
 * customer, plus a status badge for any bill that is not completed.
 */
public class TransactionListAdapter extends ArrayAdapter<TransactionModel> implements View.OnClickListener {

    private ArrayList<TransactionModel> dataSet;
    private DBHelper dbHelper;
    private Activity activity;
    PrinterJunction printerJunction;

    // View lookup cache
    private static class ViewHolder {
        TextView billNumber;
        TextView billDate;
        TextView billType;
        TextView invoiceValue;
        TextView totalRecords;
        TextView billStatus;
        TextView customerName;
    }

    /**
     * Opens its own DBHelper and PrinterJunction from the given activity. The activity also
     * supplies the colours used for the status badge.
     */
    public TransactionListAdapter(Activity activity, ArrayList<TransactionModel> data) {
        super(activity, R.layout.transaction_item, data);
        this.dataSet = data;
        dbHelper = new DBHelper(activity);
        this.activity = activity;
        printerJunction = new PrinterJunction(activity);
    }

    /**
     * One view type per item is declared, though getItemViewType asks for no recycling. An empty
     * list keeps the base count of one, because a ListView needs at least one type.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) {
            return getCount();
        } else {
            return super.getViewTypeCount();
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignored types are never recycled, so a row is never handed another position's view.
        // The list reads getViewTypeCount only when the adapter is set, so a type per position
        // would run past it once items are added.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TransactionModel transactionModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.transaction_item, parent, false);
            viewHolder.billNumber = convertView.findViewById(R.id.billNumber);
            viewHolder.billDate = convertView.findViewById(R.id.billDate);
            viewHolder.billType = convertView.findViewById(R.id.billType);
            viewHolder.invoiceValue = convertView.findViewById(R.id.billAmount);
            viewHolder.totalRecords = convertView.findViewById(R.id.totalRecords);
            viewHolder.billStatus = convertView.findViewById(R.id.billStatus);
            viewHolder.customerName = convertView.findViewById(R.id.customerName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (transactionModel != null) {

            String customer = "WalkIn";
            String customerName = null;
            // The customer is looked up in the database on every bind. When no contact matches the
            // code, or the contact has a null name, the row shows "WalkIn".
            ContactsModel customerModel = dbHelper.getCustomerByCode(transactionModel.getCustomerCode());
            if (customerModel != null) {
                customerName = customerModel.getName();
            }
            if (customerName != null) {
                customer = customerName;
            }

            viewHolder.billNumber.setText(transactionModel.getBillNumber());
            viewHolder.billDate.setText(transactionModel.getBillDate());
            viewHolder.billType.setText(transactionModel.getBillType());
            // The grand total is parsed with MathUtils.getFloat before it is formatted with the
            // rupee sign.
            viewHolder.invoiceValue.setText(MathUtils.getStringWithRupees(MathUtils.getFloat(transactionModel.getGrandTotal())));
            viewHolder.totalRecords.setText(String.format("Total items : %s", transactionModel.getTotalRecords()));
            viewHolder.customerName.setText(String.format("Customer : %s", customer));
            // Status matching ignores case, and the bill status must not be null. "Completed"
            // hides the badge. Any other status shows the badge with its own text, but only
            // Cancelled, Compliment and Credit set a text colour; other statuses keep the view's
            // existing colour.
            if (!transactionModel.getBillStatus().equalsIgnoreCase("Completed")) {
                viewHolder.billStatus.setVisibility(View.VISIBLE);
                viewHolder.billStatus.setText(transactionModel.getBillStatus());
                GradientDrawable drawable = (GradientDrawable) viewHolder.billStatus.getBackground();
                if (transactionModel.getBillStatus().equalsIgnoreCase("Cancelled")) {
                    viewHolder.billStatus.setTextColor(activity.getResources().getColor(R.color.appleRed));
                } else if (transactionModel.getBillStatus().equalsIgnoreCase("Compliment")) {
                    viewHolder.billStatus.setTextColor(activity.getResources().getColor(R.color.green_youth));
                } else if (transactionModel.getBillStatus().equalsIgnoreCase("Credit")) {
                    viewHolder.billStatus.setTextColor(activity.getResources().getColor(R.color.purple));
                }
            } else {
                // Visibility is set on both branches so a reused row never keeps a badge meant for
                // another state.
                viewHolder.billStatus.setVisibility(View.GONE);
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
