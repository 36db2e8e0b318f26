/*
 * Shows the stored products as a grid that can be filtered by category from a spinner and by name
 * from a search box, and lets the user open, delete, activate or deactivate a product. Choosing a
 * category or changing the database reloads productList through loadProducts, while the search box
 * filters that list in memory without touching the database. Long-press delete and status changes
 * go through one shared alert callback that reads the product id kept in selectedProductToDelete.
 * The options menu can import a spreadsheet into the database, export the product and category
 * tables to a spreadsheet, or delete every product. Import and export ask for storage permission
 * first and resume the chosen action once it is granted.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.aldatro.iiot.adapter.ProductGridAdapter;
import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.ExcelToSQLite;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.SimpleAlertHelper;
import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.GeneralUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductsListActivity extends AppCompatActivity {
    GridView productsGrid;
    EditText searchProduct;
    Spinner categorySpinner;
    FloatingActionButton newProductFab;
    ProgressBar loadingProgressBar;

    ArrayAdapter<ProductModel> productArrayAdapter;
    ArrayAdapter<String> categoryAdapter;
    /**
     * Holds the unfiltered result of the last loadProducts call; the search filter always reads
     * from this list, so a search only narrows within the current category.
     */
    ArrayList<ProductModel> productList;
    /**
     * Category passed to loadProducts on resume and after a delete or status change; it stays
     * empty until the spinner reports a selection.
     */
    String selectedCategory = "";

    DBHelper dbHelper;
    SoundUtils soundUtils;
    ExcelToSQLite excelToSQLite;

    String tag = getClass().getSimpleName();

    /**
     * Static, so it can be set without an instance; onResume shows a success message when it is
     * true and then clears it, and this class never sets it to true itself.
     */
    static boolean isUpdated;
    /**
     * Records whether the last storage action chosen from the menu was import or export, so that a
     * later permission grant in onRequestPermissionsResult resumes the same action.
     */
    private boolean isImport = false;

    /**
     * Product id of the item chosen by long press; showDeleteAlert sets it, both alert callbacks
     * read it, and it is reset to empty after a successful delete or status change.
     */
    String selectedProductToDelete = "";

    /**
     * Callbacks for the delete alert: confirm deletes the selected product, the neutral button
     * switches its status, and cancel does nothing. Each action is posted with runOnUiThread, so
     * the database call, snackbar and grid reload run on the UI thread whichever thread the alert
     * reports from.
     */
    SimpleAlertInterface simpleAlertInterface = new SimpleAlertInterface() {
        @Override
        public void onConfirm() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteProduct(selectedProductToDelete);
                }
            });
        }

        @Override
        public void onNeutral(final String neutralButtonString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The neutral button's label is the new status, so it is passed straight
                    // through as the value to store.
                    changeProductStatus(selectedProductToDelete, neutralButtonString);
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        // Helpers are created first because the listeners and setupViews use dbHelper and
        // soundUtils.
        initializeClasses();
        initializeViews();
        // Listeners are attached before setupViews sets the spinner adapter, so the selection
        // listener is already in place to load products for the initial category.
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        searchProduct = findViewById(R.id.searchProduct);
        categorySpinner = findViewById(R.id.categorySpinner);
        productsGrid = findViewById(R.id.productGrid);
        newProductFab = findViewById(R.id.newProductFab);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
    }

    private void listeners() {
        productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
                // Looks the item up in the current adapter, which after a search holds only the
                // filtered products, so the item matches what the grid shows.
                ProductModel productModel = productArrayAdapter.getItem((int) rowID);
                openProductDetails(productModel);
            }
        });

        productsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowID) {
                ProductModel productModel = productArrayAdapter.getItem((int) rowID);
                if (productModel != null) {
                    showDeleteAlert(productModel);
                }
                // Returning true consumes the long press, so no normal click is delivered for the
                // same touch.
                return true;
            }
        });

        newProductFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                // Opens NewProductActivity with no extras, unlike openProductDetails, which passes
                // a product along.
                startActivity(new Intent(ProductsListActivity.this, NewProductActivity.class));
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the chosen category so that later reloads on resume, delete or status
                // change use the same filter.
                selectedCategory = String.valueOf(categorySpinner.getSelectedItem());
                loadProducts(selectedCategory);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test, and names shorter than the search
                // text are skipped because they cannot contain it; for example "cof" keeps
                // "Coffee" and drops "Tea", and empty text keeps every product.
                int searchTextLength = s.length();
                ArrayList<ProductModel> searchedProductList = new ArrayList<>();
                // Before the first successful loadProducts there is no list, so typing leaves the
                // grid as it is.
                if (productList == null) {
                    return;
                }
                for (ProductModel productModel : productList) {
                    if (searchTextLength <= productModel.getProductName().length()) {
                        if (productModel.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
                            searchedProductList.add(productModel);
                        }
                    }
                }
                // A new adapter is built on every keystroke from a filtered copy, leaving
                // productList intact so that deleting characters widens the results again.
                productArrayAdapter = new ProductGridAdapter(ProductsListActivity.this, searchedProductList);
                try {
                    productsGrid.setAdapter(productArrayAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupViews() {
        List<String> categories = dbHelper.getMasterCategories(true,false);
        // Inserts "Unspecified" as the second entry, after the first one returned; this needs the
        // returned list to be mutable and non-empty, or add throws.
        categories.add(1, "Unspecified");

        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories);
        // Setting the adapter makes the spinner select an entry, which fires the selection
        // listener and loads the products for it.
        categorySpinner.setAdapter(categoryAdapter);
    }

    private void loadProducts(String category) {
        // On a null result the grid keeps its previous adapter, but productList becomes null, so
        // searching does nothing until a later load succeeds.
        productList = dbHelper.getProductsList(category, false);
        if (productList != null) {
            productArrayAdapter = new ProductGridAdapter(ProductsListActivity.this, productList);
            try {
                productsGrid.setAdapter(productArrayAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openProductDetails(ProductModel productModel) {
        LogUtils.i(tag, "openProductModel");
        Bundle productDetailsBundle = new Bundle();
        // The whole product is passed as a Serializable extra under the key "productModel".
        productDetailsBundle.putSerializable("productModel", productModel);

        Intent openProductDetails = new Intent(ProductsListActivity.this, NewProductActivity.class);
        openProductDetails.putExtras(productDetailsBundle);
        startActivity(openProductDetails);
    }

    private void showDeleteAlert(ProductModel model) {
        String neutralButtonString = "Active";

        // The neutral button offers the opposite of the current status: a status equal to "Active"
        // in any letter case gives "InActive", and anything else gives "Active". That label later
        // becomes the new status in onNeutral.
        boolean status = model.getActiveStatus().equalsIgnoreCase("Active");
        if (status) {
            neutralButtonString = "InActive";
        }

        // Stored in a field because the alert callbacks receive no product.
        selectedProductToDelete = model.getProductMasterID();
        SimpleAlertHelper simpleAlertHelper = new SimpleAlertHelper();
        simpleAlertHelper.showAlert(ProductsListActivity.this,
                "Are you sure you want to delete?", "Delete",
                "Cancel", neutralButtonString, simpleAlertInterface, true);

        LogUtils.i(tag, neutralButtonString + "," + model.getActiveStatus());
    }

    private void deleteProduct(String productId) {
        int result = dbHelper.deleteProduct(productId);
        // A positive count from the helper is treated as success; the stored id is then cleared
        // and the grid is reloaded for the current category.
        if (result > 0) {
            selectedProductToDelete = "";
            AlertUtils.showSuccessSnackBar(newProductFab, "Product deleted successfully!");
            loadProducts(selectedCategory);
        } else {
            AlertUtils.showErrorSnackBar(newProductFab, "Unable to delete product!");
        }
    }

    private void changeProductStatus(String productId, String status) {
        int result = dbHelper.updateProductStatus(productId, status);
        if (result > 0) {
            selectedProductToDelete = "";
            AlertUtils.showSuccessSnackBar(newProductFab, "Product status Changed!");
            loadProducts(selectedCategory);
        } else {
            AlertUtils.showErrorSnackBar(newProductFab, "Unable to change product status!");
        }
    }

    public void exportToDB(String sourcePath) {
        // Despite the method name, this reads a spreadsheet file into the "posoffline.db"
        // database. The progress bar is shown on start and hidden on completion or on error.
        excelToSQLite = new ExcelToSQLite(ProductsListActivity.this, "posoffline.db", true);

        excelToSQLite.importFromFile(sourcePath, new ExcelToSQLite.ImportListener() {

            @Override
            public void onStart() {
                loadingProgressBar.setVisibility(View.VISIBLE);
                LogUtils.i("xl-start");
            }

            @Override
            public void onCompleted(String dbName) {
                LogUtils.i("xl-complete");
                // setupViews rebuilds the category spinner from the updated database, and its
                // selection listener then reloads the grid.
                setupViews();
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                loadingProgressBar.setVisibility(View.GONE);
                LogUtils.i("xl-error : " + e.getMessage());
            }
        });

    }

    public void exportToExcel() {
        // The app directory is created if it is missing, so the export has a folder to write
        // Product_Master.xls into.
        File file = new File(AppConfig.appDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only these two tables are exported, both into a single file.
        List<String> tablesList = new ArrayList<>();
        tablesList.add("Product_Master");
        tablesList.add("Category_Master");

        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(ProductsListActivity.this, "posoffline.db", AppConfig.appDirectory);
        sqliteToExcel.exportSpecificTables(tablesList, "Product_Master.xls", new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
                loadingProgressBar.setVisibility(View.VISIBLE);
                AlertUtils.showSnackBar(productsGrid, "Retrieving data...");
            }

            @Override
            public void onCompleted(String filePath) {
                loadingProgressBar.setVisibility(View.GONE);
                AlertUtils.showSuccessSnackBar(productsGrid, "Exported to " + filePath);
            }

            @Override
            public void onError(Exception e) {
                soundUtils.playWarning();
                loadingProgressBar.setVisibility(View.GONE);
                AlertUtils.showErrorSnackBar(productsGrid, e.getMessage());
            }
        });
    }

    public void openFileManager() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 10 lets onActivityResult recognise the picked file.
        startActivityForResult(Intent.createChooser(intent, "Select File "), 10);
    }

    public void requestStoragePermission() {
        // Request code 30 is the one checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ProductsListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 30);
    }

    private void showDeleteAllWarning() {

        final Dialog deleteAllAlert = new Dialog(this);
        deleteAllAlert.setCancelable(true);
        deleteAllAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteAllAlert.setContentView(R.layout.product_master_delete_alert);

        // Widens the dialog to full width; this is done after setContentView and before show.
        ViewGroup.LayoutParams layoutParams = Objects.requireNonNull(deleteAllAlert.getWindow()).getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        final Button confirmButton = deleteAllAlert.findViewById(R.id.confirmButton);
        final Button cancelButton = deleteAllAlert.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(v -> {
            deleteAllProducts();
            deleteAllAlert.dismiss();

        });
        cancelButton.setOnClickListener(v -> deleteAllAlert.dismiss());

        deleteAllAlert.show();
    }

    private void deleteAllProducts() {
        dbHelper.deleteAllProducts();

        // Falls back to "All Categories" when the spinner has no selection or an empty label;
        // selectedCategory is not changed here.
        String category = null;
        if (categorySpinner.getSelectedItem() != null) {
            category = categorySpinner.getSelectedItem().toString();
        }
        if (category == null || category.isEmpty()) {
            category = "All Categories";
        }
        loadProducts(category);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            Uri filePath = data.getData();
            // GeneralUtils.getPath turns the picked content URI into a file path; a null path
            // skips the import without any message.
            String filename = GeneralUtils.getPath(this, filePath);
            if (filename != null) {
                exportToDB(filename);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar up arrow behaves like the back button.
            this.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.importExcel) {
            // Set before the storage check so that a later permission grant knows to open the file
            // picker.
            isImport = true;
            if (GeneralUtils.isStorageWritable(this)) {
                soundUtils.playClick();
                openFileManager();
            } else {
                soundUtils.playPop();
                requestStoragePermission();
            }
        } else if (item.getItemId() == R.id.exportExcel) {
            // Set before the storage check so that a later permission grant runs the export.
            isImport = false;
            if (GeneralUtils.isStorageWritable(this)) {
                soundUtils.playClick();
                exportToExcel();
            } else {
                soundUtils.playPop();
                requestStoragePermission();
            }
        } else if (item.getItemId() == R.id.deleteAll) {
            showDeleteAllWarning();
        }
        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloads every time the activity returns to the foreground, so the grid reflects changes
        // made while it was hidden.
        loadProducts(selectedCategory);
        if (isUpdated) {
            AlertUtils.showSuccessSnackBar(productsGrid, "Product updated successfully!");
            isUpdated = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtils.i(tag, "onDestory");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request made by requestStoragePermission is handled, and only the first
        // result is checked because a single permission is requested.
        if (requestCode == 30) {
            // grantResults is empty when the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isImport) {
                    openFileManager();
                } else {
                    exportToExcel();
                }
            } else {
                soundUtils.playAccessDenied();
                AlertUtils.showErrorSnackBar(newProductFab, "Unable to access storage. Permission denied!");
            }
        }
    }
}
