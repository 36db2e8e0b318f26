/*
 * Fills a ListView with one row per tax group, showing its name and its CGST, SGST and IGST
 * percentages, and dims inactive groups. getView inflates a row only when no recycled view is
 * given, caches the child views in a holder kept in the view's tag, and binds the group at that
 * position into them.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.iiot.model.TaxGroupModel;
import com.aldatro.iiot.pos_tabv_offline.R;

import java.util.ArrayList;

public class TaxGroupListAdapter extends ArrayAdapter<TaxGroupModel> implements View.OnClickListener {

    private ArrayList<TaxGroupModel> dataSet;
    private Context context;

    // View lookup cache
    private static class ViewHolder {
        TextView taxName;
        TextView cgstPercentage;
        TextView sgstPercentage;
        TextView igstPercentage;
        LinearLayout taxLayout;
    }

    public TaxGroupListAdapter(Context context, ArrayList<TaxGroupModel> data) {
        super(context, R.layout.tax_item, data);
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
        TaxGroupModel taxGroupModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Child lookups happen once per inflated row; a recycled view brings its holder back
        // through getTag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.tax_item, parent, false);
            viewHolder.taxName = convertView.findViewById(R.id.taxName);
            viewHolder.cgstPercentage = convertView.findViewById(R.id.cgstPercentage);
            viewHolder.sgstPercentage = convertView.findViewById(R.id.sgstPercentage);
            viewHolder.igstPercentage = convertView.findViewById(R.id.igstPercentage);
            viewHolder.taxLayout = convertView.findViewById(R.id.taxLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (taxGroupModel != null) {
            viewHolder.taxName.setText(taxGroupModel.getTaxGroupName());
            // The %s takes the value's string form and %% prints a literal percent sign, so a rate
            // whose string form is 9 shows as "CGST : 9 %".
            viewHolder.cgstPercentage.setText(String.format("CGST : %s %%", taxGroupModel.getCgstPercentage()));
            viewHolder.sgstPercentage.setText(String.format("SGST : %s %%", taxGroupModel.getSgstPercentage()));
            viewHolder.igstPercentage.setText(String.format("IGST : %s %%", taxGroupModel.getIgstPercentage()));

            try {
                // Inactive groups are drawn at half opacity; both branches set alpha so a recycled
                // row does not carry over the previous group's look. An exception while reading
                // the status is printed and leaves the row's alpha as it was.
                if (taxGroupModel.getActiveStatus()) {
                    viewHolder.taxLayout.setAlpha(1.0f);
                } else {
                    viewHolder.taxLayout.setAlpha(0.5f);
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
