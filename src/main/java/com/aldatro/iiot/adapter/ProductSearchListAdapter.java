/*
 * Shows product search results in a RecyclerView as cards with a name, an optional image and a
 * tax-inclusive price chosen by price group. The owning screen supplies results through
 * setProductList, which replaces the list and rebinds every row; until then the adapter reports no
 * rows. For each row, onBindViewHolder picks the price matching priceGroup, adds the IGST
 * percentage, and uses the top or the centered name view depending on whether an image decodes.
 * The first row is tinted light blue and is the same item getFirst returns, and taps go to the
 * ListItemClickListener given at construction.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.interfaces.ListItemClickListener;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.BitmapUtils;
import com.aldatro.iiot.utils.MathUtils;

import java.util.List;

public class ProductSearchListAdapter extends RecyclerView.Adapter<ProductSearchListAdapter.ProductViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Null until setProductList is called, and while it is null getItemCount reports zero rows, so
     * no row is bound.
     */
    private List<ProductModel> products;
    private Context context;
    private ListItemClickListener<ProductModel> listener;
    /**
     * May be null at construction; the first bind replaces null with "DineIn (Non-AC)", and that
     * default then stays for all later binds.
     */
    private String priceGroup;

    public ProductSearchListAdapter(Context context, ListItemClickListener<ProductModel> clickListener, String priceGroup) {
        listener = clickListener;
        layoutInflater = LayoutInflater.from(context);
        this.priceGroup = priceGroup;
        this.context = context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = layoutInflater.inflate(R.layout.search_product_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        if (products != null) {
            ProductModel productModel = products.get(position);
            if (priceGroup == null) {
                priceGroup = "DineIn (Non-AC)";
            }

            // A group that matches none of the cases leaves price at 0, so the row shows 0 plus
            // tax, which is still 0.
            float price = 0;
            switch (priceGroup) {
                case "DineIn (Non-AC)":
                    price = productModel.getNonAcPrice();
                    break;
                case "DineIn (AC)":
                    price = productModel.getAcPrice();
                    break;
                case "Takeaway":
                    price = productModel.getTakeawayPrice();
                    break;
                case "Delivery":
                    price = productModel.getDeliveryPrice();
                    break;
                case "Special":
                    price = productModel.getSpecialPrice();
                    break;
            }

            // Adds IGST as a percentage of the base price, e.g. price 200 with IGST 5 gives 200 +
            // 0.05 × 200 = 210.
            float taxIncPrice = price + ((productModel.getIgst() / 100.0f) * price);

            String productName = productModel.getProductName();
            Bitmap productImage = BitmapUtils.getBitmap(productModel.getProductImage());
            productModel.getActiveStatus();

            holder.sellingPrice.setText(MathUtils.getDecimalString(taxIncPrice));
            if (productImage != null) {
                // Reset visibility in case this holder was recycled from an item without an image
                holder.productName.setVisibility(View.VISIBLE);
                holder.productNameMiddle.setVisibility(View.GONE);
                holder.productName.setText(productName);
                holder.productImage.setImageBitmap(productImage);
            } else {
                // With no image the name moves to the centered text view, and the image is cleared
                // so a recycled holder does not keep the previous product's bitmap.
                holder.productName.setVisibility(View.GONE);
                holder.productNameMiddle.setVisibility(View.VISIBLE);
                holder.productNameMiddle.setText(productName);
                holder.productImage.setImageDrawable(null);
            }

            // Tinting row 0 marks the item getFirst returns; the else branch resets the color to
            // white so a recycled holder loses the tint.
            if (position == 0) {
                holder.productLayout.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            } else {
                holder.productLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            holder.parentLayout.setOnClickListener(view -> listener.onClick(products.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    /**
     * Returns null rather than throwing when no list has been set or the list is empty.
     */
    public ProductModel getFirst() {
        if (products != null && products.size() > 0)
            return products.get(0);
        else
            return null;
    }

    /**
     * Unlike getFirst this makes no checks: a list must already be set and index must be within
     * its size.
     */
    public ProductModel getItem(int index) {
        return products.get(index);
    }

    /**
     * Keeps a reference to the given list rather than a copy, and notifyDataSetChanged rebinds
     * every visible row.
     */
    public void setProductList(List<ProductModel> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView productName;
        private TextView productNameMiddle;
        private ImageView productImage;
        private TextView sellingPrice;
        private CardView parentLayout;
        private RelativeLayout productLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.productName);
            productNameMiddle = itemView.findViewById(R.id.productNameCenter);
            sellingPrice = itemView.findViewById(R.id.productPrice);
            productImage = itemView.findViewById(R.id.productImage);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            productLayout = itemView.findViewById(R.id.productLayout);
        }
    }
}
