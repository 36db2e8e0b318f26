/*
 * Lists products so one price group's price can be edited per row. Each row's EditText is filled
 * from getPrice(priceGroup); its Update button parses the text, writes it with DBHelper and, only
 * when the database reports a changed row, mirrors the value into the in-memory ProductModel
 * through setPrice. One DBHelper, built in the constructor, serves every update. priceGroup is
 * fixed at construction, so another group needs a new adapter.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.AlertUtils;

import java.util.ArrayList;

/**
 * One row per product with its price in the chosen price group. Update stores the typed price
 * through DBHelper.updateProductPrice and keeps it in the row's model.
 */
public class PriceUpdateListAdapter extends ArrayAdapter<ProductModel> {

    /**
     * Group name passed both to DBHelper.updateProductPrice and to setPrice's switch, so both must
     * use the same spelling.
     */
    private final String priceGroup;
    private final DBHelper dbHelper;

    // View lookup cache
    private static class ViewHolder {
        TextView productName;
        TextView productCode;
        EditText productPrice;
        Button updateButton;
    }

    public PriceUpdateListAdapter(Context context, ArrayList<ProductModel> data, String priceGroup) {
        super(context, R.layout.price_update_item, data);
        this.priceGroup = priceGroup;
        this.dbHelper = new DBHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductModel productModel = getItem(position);
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.price_update_item, parent, false);
            viewHolder.productName = convertView.findViewById(R.id.productName);
            viewHolder.productCode = convertView.findViewById(R.id.productCode);
            viewHolder.productPrice = convertView.findViewById(R.id.productPrice);
            viewHolder.updateButton = convertView.findViewById(R.id.updatePriceButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (productModel != null) {
            viewHolder.productName.setText(productModel.getProductName());
            viewHolder.productCode.setText(productModel.getProductCode());
            // Refilled on every bind, so text typed but not saved is replaced when the row is
            // rebound.
            viewHolder.productPrice.setText(String.valueOf(productModel.getPrice(priceGroup)));
            // Clears an error a recycled field may still show from another product.
            viewHolder.productPrice.setError(null);
            // Set again on each bind so a recycled button acts on the product now shown.
            viewHolder.updateButton.setOnClickListener(v -> updatePrice(productModel, viewHolder.productPrice));
        }
        return convertView;
    }

    private void updatePrice(ProductModel productModel, EditText priceText) {
        float price;
        try {
            // Float.parseFloat throws NumberFormatException on empty or non-numeric text: "12.5"
            // gives 12.5f, while "abc" shows the field error and writes nothing.
            price = Float.parseFloat(priceText.getText().toString().trim());
        } catch (NumberFormatException e) {
            priceText.setError("Enter a valid price");
            return;
        }
        // A result above 0 counts as success; 0 leaves the model unchanged and shows the error
        // snackbar.
        if (dbHelper.updateProductPrice(productModel.getProductMasterID(), priceGroup, price) > 0) {
            setPrice(productModel, price);
            AlertUtils.showSuccessSnackBar(priceText, productModel.getProductName() + " price updated!");
        } else {
            AlertUtils.showErrorSnackBar(priceText, "Unable to update price!");
        }
    }

    private void setPrice(ProductModel model, float price) {
        // Any name not listed, including "DineIn (Non-AC)", falls to setNonAcPrice.
        switch (priceGroup) {
            case "DineIn (AC)":
                model.setAcPrice(price);
                break;
            case "Takeaway":
                model.setTakeawayPrice(price);
                break;
            case "Delivery":
                model.setDeliveryPrice(price);
                break;
            case "Special":
                model.setSpecialPrice(price);
                break;
            default:
                model.setNonAcPrice(price);
        }
    }
}
