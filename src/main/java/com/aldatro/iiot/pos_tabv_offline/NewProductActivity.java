/*
 * Form screen that creates or edits one product through DBHelper. setupViews loads the category,
 * tax group and kitchen lists, patches them for an edited product, then binds them to spinners and
 * selects the stored values. The tax spinner's listener keeps taxRates equal to the rates shown
 * for the current selection. saveProduct validates, reads prices and discounts from two five-slot
 * arrays in the same channel order, and passes taxRates with the other fields to insertProduct or
 * updateProduct. Success sets ProductsListActivity.isUpdated and finishes; failure plays a warning
 * and shows a snackbar.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adds a product, or edits the one passed as the Bundle extra "productModel". Kitchen department
 * "None" means no KOT is printed for the product.
 */
public class NewProductActivity extends AppCompatActivity {
    TextView productCode, taxDetails;
    EditText productName, barcode, hsnCode, uom, expiryDays, alertQty;
    /**
     * Index order is dine non-AC, dine AC, takeaway, delivery, special; discounts, productPrices,
     * productDiscounts, p and d all use the same order.
     */
    EditText[] prices = new EditText[5];
    EditText[] discounts = new EditText[5];
    Spinner categorySpinner, taxGroupSpinner, kotSpinner;
    CheckBox weighableCheck;
    Button saveProductButton;

    DBHelper dbHelper;
    SoundUtils soundUtils;
    ProductModel productModel;
    List<String> categories;
    ArrayList<String> taxGroups, kotList;
    /**
     * Three rates in CGST, SGST, IGST order, the order getRatesText prints them; replaced whenever
     * showTaxRates runs, and read by saveProduct.
     */
    float[] taxRates = new float[3];
    // Rates of an edited product that match no tax group; listed first under their own label.
    float[] productRates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productModel = (ProductModel) bundle.getSerializable("productModel");
        }
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(productModel == null ? "New Product" : "Edit Product");
        productCode = findViewById(R.id.productCode);
        productName = findViewById(R.id.productName);
        barcode = findViewById(R.id.barcode);
        hsnCode = findViewById(R.id.hsnCode);
        categorySpinner = findViewById(R.id.categorySpinner);
        uom = findViewById(R.id.uom);
        weighableCheck = findViewById(R.id.weighableCheck);
        expiryDays = findViewById(R.id.expiryDays);
        alertQty = findViewById(R.id.alertQty);
        prices[0] = findViewById(R.id.dineNonAcPrice);
        prices[1] = findViewById(R.id.dineAcPrice);
        prices[2] = findViewById(R.id.takeawayPrice);
        prices[3] = findViewById(R.id.deliveryPrice);
        prices[4] = findViewById(R.id.specialPrice);
        discounts[0] = findViewById(R.id.dineNonAcDiscount);
        discounts[1] = findViewById(R.id.dineAcDiscount);
        discounts[2] = findViewById(R.id.takeawayDiscount);
        discounts[3] = findViewById(R.id.deliveryDiscount);
        discounts[4] = findViewById(R.id.specialDiscount);
        taxGroupSpinner = findViewById(R.id.taxGroupSpinner);
        taxDetails = findViewById(R.id.taxDetails);
        kotSpinner = findViewById(R.id.kotSpinner);
        saveProductButton = findViewById(R.id.saveProductButton);
    }

    private void listeners() {
        taxGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the rates label only when productRates was inserted; otherwise
                // every position names a real tax group to look up.
                if (productRates != null && position == 0) {
                    showTaxRates(productRates);
                } else {
                    // Positions line up with taxGroups because the adapter is built on that list
                    // after any insert at index 0.
                    showTaxRates(dbHelper.retrieveTaxDetails(taxGroups.get(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        saveProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                saveProduct();
            }
        });
    }

    private void setupViews() {
        categories = dbHelper.getMasterCategories(false, false);
        taxGroups = dbHelper.getTaxGroupNamesList();
        kotList = dbHelper.getKOTList(true);
        // Zeros are shown until the spinner reports its first selection.
        showTaxRates(new float[3]);

        if (productModel == null) {
            productCode.setText(dbHelper.getNextProductCode());
        } else {
            // A product keeps its category, tax group and kitchen even when they are inactive now.
            addMissing(categories, productModel.getProductCategory());
            addMissing(kotList, productModel.getKitchenDepartment());
            // An empty group name means the stored rates match no group. Example: CGST 2.5, SGST
            // 2.5, IGST 0 with no such group puts "CGST 2.5 %, SGST 2.5 %, IGST 0.0 %" first, and
            // selecting it keeps those rates.
            if (dbHelper.getTaxGroupName(productModel.getCgst(), productModel.getSgst(), productModel.getIgst()).isEmpty()) {
                productRates = new float[]{productModel.getCgst(), productModel.getSgst(), productModel.getIgst()};
                taxGroups.add(0, getRatesText(productRates));
            }

            productCode.setText(productModel.getProductCode());
            productName.setText(productModel.getProductName());
            barcode.setText(productModel.getEanCode());
            hsnCode.setText(productModel.getHsnCode());
            uom.setText(productModel.getUom());
            weighableCheck.setChecked(productModel.getIsWeighable());
            // Expiry, alert quantity, prices and discounts are filled only in edit mode; a new
            // product starts with these fields as the layout leaves them.
            expiryDays.setText(String.valueOf(productModel.getExpiryDays()));
            alertQty.setText(MathUtils.getDecimalString(productModel.getAlertQuantity()));
            float[] productPrices = {productModel.getNonAcPrice(), productModel.getAcPrice(), productModel.getTakeawayPrice(),
                    productModel.getDeliveryPrice(), productModel.getSpecialPrice()};
            float[] productDiscounts = {productModel.getDiscountNonAc(), productModel.getDiscountAc(), productModel.getDiscountTakeaway(),
                    productModel.getDiscountDelivery(), productModel.getDiscountSpecial()};
            for (int i = 0; i < 5; i++) {
                prices[i].setText(MathUtils.getDecimalString(productPrices[i]));
                discounts[i].setText(MathUtils.getDecimalString(productDiscounts[i]));
            }
        }

        // Adapters are built only after addMissing and the rates label have changed the lists, so
        // the spinners include those entries.
        categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories));
        taxGroupSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, taxGroups));
        kotSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, kotList));

        if (productModel != null) {
            // indexOf gives -1 for a value not in the list, which Math.max turns into the first
            // entry; for productRates the group name is empty, so index 0, the rates label, is
            // selected.
            categorySpinner.setSelection(Math.max(categories.indexOf(productModel.getProductCategory()), 0));
            taxGroupSpinner.setSelection(Math.max(taxGroups.indexOf(dbHelper.getTaxGroupName(productModel.getCgst(),
                    productModel.getSgst(), productModel.getIgst())), 0));
            // A product that prints no KOT leaves the kitchen spinner on its first entry.
            if (productModel.getPrintKOT()) {
                kotSpinner.setSelection(Math.max(kotList.indexOf(productModel.getKitchenDepartment()), 0));
            }
        }
    }

    private void addMissing(List<String> list, String value) {
        // Null, empty and already-listed values are ignored; a new value goes to the end, so
        // existing positions do not shift.
        if (value != null && !value.isEmpty() && !list.contains(value)) {
            list.add(value);
        }
    }

    private void showTaxRates(float[] rates) {
        // The array is kept by reference, so selecting the rates label makes taxRates the same
        // array as productRates.
        taxRates = rates;
        taxDetails.setText(getRatesText(rates));
    }

    private String getRatesText(float[] rates) {
        // %s prints each float with Float.toString, so 5 shows as "5.0"; %% is a literal percent
        // sign.
        return String.format("CGST %s %%, SGST %s %%, IGST %s %%", rates[0], rates[1], rates[2]);
    }

    private boolean isValid() {
        boolean valid = true;
        // Only the name, the first price and a category are required; each failing check marks its
        // field, and all of them run before returning.
        if (productName.getText().toString().trim().isEmpty()) {
            productName.setError("Enter product name");
            valid = false;
        }
        if (prices[0].getText().toString().trim().isEmpty()) {
            prices[0].setError("Enter price");
            valid = false;
        }
        // getSelectedItem is null when the category list is empty, because a spinner over an empty
        // adapter has no selection.
        if (categorySpinner.getSelectedItem() == null) {
            AlertUtils.showErrorSnackBar(saveProductButton, "Add a category first!");
            valid = false;
        }
        return valid;
    }

    private void saveProduct() {
        if (!isValid()) {
            soundUtils.playWarning();
            return;
        }
        String name = productName.getText().toString().trim();
        String category = String.valueOf(categorySpinner.getSelectedItem());
        // Flags go to the database as the strings "1" and "0".
        String isWeighable = weighableCheck.isChecked() ? "1" : "0";
        String kitchen = String.valueOf(kotSpinner.getSelectedItem());
        // "None" stores printKOT "0" and a null department; any other entry stores "1" and that
        // kitchen's name.
        String printKOT = kitchen.equals("None") ? "0" : "1";
        String kitchenDepartment = kitchen.equals("None") ? null : kitchen;
        // Expiry is parsed to an int and turned back into text, so the stored value is what
        // MathUtils.getInt returns rather than the raw input.
        String expiry = String.valueOf(MathUtils.getInt(expiryDays.getText().toString()));
        float alert = MathUtils.getFloat(alertQty.getText().toString());
        float[] p = new float[5];
        float[] d = new float[5];
        for (int i = 0; i < 5; i++) {
            // The other four prices and all discounts are optional; whatever MathUtils.getFloat
            // returns for their text is saved.
            p[i] = MathUtils.getFloat(prices[i].getText().toString());
            d[i] = MathUtils.getFloat(discounts[i].getText().toString());
        }

        boolean saved;
        if (productModel == null) {
            // A new product gets the displayed code and no image.
            saved = dbHelper.insertProduct(productCode.getText().toString(), name, barcode.getText().toString().trim(),
                    hsnCode.getText().toString().trim(), category, uom.getText().toString().trim(), isWeighable, printKOT,
                    kitchenDepartment, expiry, alert, p[0], p[1], p[2], p[3], p[4], d[0], d[1], d[2], d[3], d[4],
                    taxRates[0], taxRates[1], taxRates[2], null) > 0;
        } else {
            // Edits are keyed by the product's master ID and keep its existing image.
            saved = dbHelper.updateProduct(productModel.getProductMasterID(), name, barcode.getText().toString().trim(),
                    hsnCode.getText().toString().trim(), category, uom.getText().toString().trim(), isWeighable, printKOT,
                    kitchenDepartment, expiry, alert, p[0], p[1], p[2], p[3], p[4], d[0], d[1], d[2], d[3], d[4],
                    taxRates[1], taxRates[0], taxRates[2], productModel.getProductImage()) > 0;
        }

        // Only a positive return from insert or update counts as saved.
        if (saved) {
            ProductsListActivity.isUpdated = true;
            finish();
        } else {
            soundUtils.playWarning();
            AlertUtils.showErrorSnackBar(saveProductButton, "Unable to save product!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
