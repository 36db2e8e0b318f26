/*
 * Binds products into product_list_item rows, reusing recycled views through a ViewHolder kept in
 * the view's tag, and always shows the non-AC price without tax. Each row's own click listener
 * reports its position to simpleCallback.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldatro.iiot.interfaces.SimpleCallback;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

/**
 * ArrayAdapter for the products of the label screen. Each row shows the product's name, code and
 * price; a tap on a row hands its position to the callback.
 */
public class ProductListAdapter extends ArrayAdapter<ProductModel> {

    /**
     * Gets only the tapped position, not the model.
     */
    private final SimpleCallback simpleCallback;

    // View lookup cache
    private static class ViewHolder {
        TextView productName;
        TextView productCode;
        TextView productPrice;
    }

    public ProductListAdapter(Context context, ArrayList<ProductModel> data, SimpleCallback simpleCallback) {
        super(context, R.layout.product_list_item, data);
        this.simpleCallback = simpleCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductModel productModel = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.productName = convertView.findViewById(R.id.productName);
            viewHolder.productCode = convertView.findViewById(R.id.productCode);
            viewHolder.productPrice = convertView.findViewById(R.id.productPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // No null check here: getItem must return a product for every position.
        viewHolder.productName.setText(productModel.getProductName());
        viewHolder.productCode.setText(productModel.getProductCode());
        // Always the non-AC price, whatever the current bill type, and without tax.
        viewHolder.productPrice.setText(MathUtils.getDecimalString(productModel.getNonAcPrice()));
        // Replaced on each bind, so a recycled row reports the position it now shows.
        convertView.setOnClickListener(view -> simpleCallback.onClick(position));
        return convertView;
    }
}
