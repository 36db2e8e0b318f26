/*
 * Shows the product list for price editing, filtered by a category and a price group picked from
 * two spinners. onCreate builds the database helper, binds the views, attaches the spinner
 * listeners and only then gives the spinners their adapters. Whichever spinner changes reads the
 * other spinner's current selection and rebuilds the list through fillProductList. Categories come
 * from the database and price groups from a constant list.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.PriceUpdateListAdapter;
import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.ProductModel;

import java.util.ArrayList;
import java.util.Objects;

public class PriceUpdateActivity extends AppCompatActivity {

    Spinner priceGroupSpinner,categorySpinner;
    ArrayAdapter<String> categoriesAdapter,priceGroupAdapter;
    ListView productsList;
    PriceUpdateListAdapter priceUpdateListAdapter;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_update);

        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Price Update");
        priceGroupSpinner = findViewById(R.id.priceGroupSpinner);
        categorySpinner = findViewById(R.id.categorySpinner);
        productsList = findViewById(R.id.productsList);
    }

    private void listeners() {
        priceGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // ArrayAdapter reports each item's position as its id, so the cast id picks the
                // same entry as position.
                String selectedPriceGroup = priceGroupAdapter.getItem((int)id);

                // String.valueOf turns a missing selection into the text "null" rather than a null
                // reference.
                String selectedCategory =  String.valueOf(categorySpinner.getSelectedItem());

                fillProductList(selectedPriceGroup,selectedCategory);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from the lookup or the list rebuild is logged here instead of
                // escaping the callback; the price group listener has no such guard.
                try {
                    String selectedCategory = categoriesAdapter.getItem((int) id);
                    String selectedPriceGroup = String.valueOf(priceGroupSpinner.getSelectedItem());

                    fillProductList(selectedPriceGroup, selectedCategory);
                }
                catch (Exception e)
                {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Runs after listeners(), so the listeners are already attached when the adapters give the
     * spinners their first items.
     */
    private void setupViews() {
        categoriesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                dbHelper.getMasterCategories(true,false));
        categorySpinner.setAdapter(categoriesAdapter);

        priceGroupAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                Constants.priceGroup);
        priceGroupSpinner.setAdapter(priceGroupAdapter);
    }

    /**
     * Builds a new adapter on every change, with the chosen price group passed in alongside the
     * products of the category.
     */
    private void fillProductList(String priceGroup, String selectedCategory) {
        // On a null argument the list keeps whatever adapter it already had.
        if(priceGroup == null || selectedCategory == null)
            return;
        ArrayList<ProductModel> products = dbHelper.getProductsList(selectedCategory, true);
        priceUpdateListAdapter = new PriceUpdateListAdapter(this, products, priceGroup);
        productsList.setAdapter(priceUpdateListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in initializeViews, acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
