package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.iiot.model.HotSaleModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

/**
 * ArrayAdapter for the top-selling products. Each row shows the product name, its sale value in
 * rupees and its share of sales as a percentage.
 */
public class TopSalesSummaryListAdapter extends ArrayAdapter<HotSaleModel> implements View.OnClickListener {

    private ArrayList<HotSaleModel> dataSet;
    private Context context;

    // View lookup cache
    private static class ViewHolder {
        TextView productName;
        TextView saleValue;
        TextView salePercentage;
        LinearLayout hotSaleLayout;
        RelativeLayout hotSaleParent;
    }

    public TopSalesSummaryListAdapter(Context context, ArrayList<HotSaleModel> data) {
        super(context, R.layout.top_sale_summary_item, data);
        this.dataSet = data;
        this.context = context;
    }

    /**
     * One view type per item is declared, though getItemViewType asks for no recycling. With no
     * items, the base count of one is kept, because a ListView needs at least one view type.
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
        HotSaleModel hotSaleModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Views are inflated and looked up once per new row. Reused rows get their holder back
        // from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.top_sale_summary_item, parent, false);
            viewHolder.productName = convertView.findViewById(R.id.productName);
            viewHolder.saleValue = convertView.findViewById(R.id.saleValue);
            viewHolder.salePercentage = convertView.findViewById(R.id.salePercentage);
            viewHolder.hotSaleLayout = convertView.findViewById(R.id.hotSaleLayout);
            viewHolder.hotSaleParent = convertView.findViewById(R.id.hotSaleParent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (hotSaleModel != null) {
            viewHolder.productName.setText(hotSaleModel.getProductName());
            viewHolder.saleValue.setText(MathUtils.getStringWithRupees(hotSaleModel.getSaleValue()));
            // The share is passed through MathUtils.round with 2 as the second argument and then
            // shown with a literal percent sign appended.
            viewHolder.salePercentage.setText(String.format("%s%%", String.valueOf(MathUtils.round(hotSaleModel.getSalePercentage(), 2))));
        }

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }
}
