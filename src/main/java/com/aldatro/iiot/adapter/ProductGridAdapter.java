/*
 * Fills product_grid_item tiles from ProductModel items, reusing recycled views through a
 * ViewHolder kept in the view's tag. The price shown is the group price plus the IGST percentage,
 * and the image view is hidden when no bitmap can be made from the stored image.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.BitmapUtils;
import com.aldatro.iiot.utils.MathUtils;

import java.util.ArrayList;

/**
 * ArrayAdapter for the product grid. Each tile shows the product name, its image when it has one,
 * and the tax-inclusive price of the given price group; without a price group the non-AC dine-in
 * price is shown. Inactive products are drawn at half opacity.
 */
public class ProductGridAdapter extends ArrayAdapter<ProductModel> {

    /**
     * Name handed to ProductModel.getPrice; never null after construction.
     */
    private String priceGroup;

    // View lookup cache
    private static class ViewHolder {
        TextView productName;
        TextView productPrice;
        ImageView productImage;
        RelativeLayout productLayout;
    }

    public ProductGridAdapter(Context context, ArrayList<ProductModel> data) {
        // Passes null, which the main constructor turns into the default group.
        this(context, data, null);
    }

    public ProductGridAdapter(Context context, ArrayList<ProductModel> data, String priceGroup) {
        super(context, R.layout.product_grid_item, data);
        this.priceGroup = priceGroup != null ? priceGroup : "DineIn (Non-AC)";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductModel productModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_grid_item, parent, false);
            viewHolder.productName = convertView.findViewById(R.id.productName);
            viewHolder.productPrice = convertView.findViewById(R.id.productPrice);
            viewHolder.productImage = convertView.findViewById(R.id.productImage);
            viewHolder.productLayout = convertView.findViewById(R.id.productLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (productModel != null) {
            float price = productModel.getPrice(priceGroup);
            // Example: price 100 with IGST 18 gives 100 + (18 / 100) × 100 = 118; the float
            // divisor keeps rates such as 2.5 from being cut to a whole number.
            float taxIncPrice = price + ((productModel.getIgst() / 100.0f) * price);

            viewHolder.productName.setText(productModel.getProductName());
            viewHolder.productPrice.setText(MathUtils.getDecimalString(taxIncPrice));
            // A null result from BitmapUtils.getBitmap hides the ImageView.
            Bitmap productImage = BitmapUtils.getBitmap(productModel.getProductImage());
            if (productImage != null) {
                viewHolder.productImage.setImageBitmap(productImage);
                viewHolder.productImage.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the tile gives up the image's space; a recycled
                // tile's old bitmap stays set but unseen.
                viewHolder.productImage.setVisibility(View.GONE);
            }
            // Case-sensitive here, unlike the contacts list: only exactly "Active" is drawn at
            // full opacity.
            viewHolder.productLayout.setAlpha("Active".equals(productModel.getActiveStatus()) ? 1.0f : 0.5f);
        }

        return convertView;
    }
}
