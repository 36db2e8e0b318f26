/*
 * Fills a ListView with one row per table, showing its name, floor and chair count, and dims
 * inactive tables. getView inflates a row only when no recycled view is given, caches the child
 * views in a holder stored in the view's tag, and then binds the item at that position into them.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.iiot.model.TableModel;
import com.aldatro.iiot.pos_tabv_offline.R;

import java.util.ArrayList;

public class TableListAdapter extends ArrayAdapter<TableModel> implements View.OnClickListener {

    private ArrayList<TableModel> dataSet;
    private Context context;

    // View lookup cache
    private static class ViewHolder {
        TextView tableName;
        TextView floorName;
        TextView noOfChairs;
        RelativeLayout tableLayout;
    }

    public TableListAdapter(Context context, ArrayList<TableModel> data) {
        super(context, R.layout.table_item, data);
        this.dataSet = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TableModel tableModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Only newly inflated rows look up their child views; recycled rows get the cached holder
        // back from the view's tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.table_item, parent, false);
            viewHolder.tableName = convertView.findViewById(R.id.tableName);
            viewHolder.noOfChairs = convertView.findViewById(R.id.chairs);
            viewHolder.tableLayout = convertView.findViewById(R.id.tableLayout);
            viewHolder.floorName = convertView.findViewById(R.id.floorName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row showing whatever it was last bound to.
        if (tableModel != null) {
            viewHolder.tableName.setText(tableModel.getTableName());
            viewHolder.noOfChairs.setText(tableModel.getChairs());
            viewHolder.floorName.setText(tableModel.getFloorName());
            try {
                // Active tables are fully opaque and inactive ones half transparent; alpha is set
                // in both branches so a recycled row never keeps another table's opacity. Any
                // exception here is printed and the row keeps its current alpha.
                if (tableModel.getActiveStatus()) {
                    viewHolder.tableLayout.setAlpha(1.0f);
                } else {
                    viewHolder.tableLayout.setAlpha(0.5f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
