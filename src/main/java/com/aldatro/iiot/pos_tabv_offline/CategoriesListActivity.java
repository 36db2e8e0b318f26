/*
 * Lists product categories from DBHelper and lets the user add a category with the FAB, edit one
 * with a tap and delete one with a long press. categoriesList holds the models in the same order
 * as the adapter's name strings, so list position i is categoriesList.get(i). setupViews reloads
 * both after every successful change. Adding and editing share one dialog layout. Deletion goes
 * through SimpleAlertHelper, and the target is held in selectedCategoryModel until
 * alertInterface.onConfirm calls deleteCategory. Names are trimmed before use; an empty name is
 * ignored and a name already in use is rejected with an error on the field.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.SimpleAlertHelper;
import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.model.CategoryModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

public class CategoriesListActivity extends AppCompatActivity {
    ListView categoryList;
    FloatingActionButton addCategoryFab;
    DBHelper dbHelper;
    /**
     * Replaced by a fresh database list on each setupViews call, and kept index-aligned with the
     * adapter's strings.
     */
    ArrayList<CategoryModel> categoriesList = new ArrayList<>();
    ArrayAdapter<String> categoryArrayAdapter;
    /**
     * Set by showDeleteAlert, read by onConfirm and cleared only after a successful delete.
     */
    CategoryModel selectedCategoryModel = null;
    SoundUtils soundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_list);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        categoryList = findViewById(R.id.categoryList);
        addCategoryFab = findViewById(R.id.addCategoryFab);
    }

    private void listeners() {
        addCategoryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playClick();
                showAddCategoryAlert();
            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categoriesList directly, because the adapter's strings were
                // built from that list in the same order.
                CategoryModel categoryModel = categoriesList.get(i);
                soundUtils.playPop();
                showUpdateCategoryAlert(categoryModel);
            }
        });

        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryModel categoryModel = categoriesList.get(i);
                soundUtils.playPop();
                showDeleteAlert(categoryModel);
                // Returning true consumes the long press, so it does not also trigger the item
                // click that opens the edit dialog.
                return true;
            }
        });
    }

    private void setupViews() {
        // Builds a new adapter each time instead of updating the old one, so the list view always
        // matches the freshly loaded categoriesList.
        categoriesList = dbHelper.getAllCategories();
        categoryArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getCategoryList());
        categoryList.setAdapter(categoryArrayAdapter);

    }

    private ArrayList<String> getCategoryList() {
        ArrayList<String> strings = new ArrayList<>();
        for (CategoryModel model : categoriesList) {
            strings.add(model.getCategoryName());
        }
        return strings;
    }

    private void showAddCategoryAlert() {

        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.add_category_alert);
        // Widens the dialog to full screen width; this is set after setContentView, once the
        // window exists.
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        EditText categoryName = builder.findViewById(R.id.categoryName);
        ToggleButton toggleButton = builder.findViewById(R.id.activeStatusToggle);
        Button addBtn = builder.findViewById(R.id.insertCategoryButton);
        Button cancelButton = builder.findViewById(R.id.cancelButton);
        // New categories start as Active.
        toggleButton.setChecked(true);

        // An empty name does nothing and leaves the dialog open. A duplicate name sets an error on
        // the field and also leaves it open. Only a successful check inserts the category and
        // closes the dialog.
        addBtn.setOnClickListener(view -> {
            String name = categoryName.getText().toString().trim();
            // The status is stored as the string "Active" or "InActive".
            String status = toggleButton.isChecked() ? "Active" : "InActive";
            if (!name.isEmpty()) {
                if (!isCategoryExist(name)) {
                    insertCategory(name, status);
                    builder.dismiss();
                } else {
                    categoryName.setError("Category already available");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    private void showUpdateCategoryAlert(CategoryModel categoryModel) {

        final Dialog builder = new Dialog(this);
        builder.setCancelable(true);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.add_category_alert);
        Objects.requireNonNull(builder.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // Reuses the add-category layout, relabelling the title and the button and prefilling the
        // name and status from the model.
        TextView title = builder.findViewById(R.id.title);
        EditText categoryName = builder.findViewById(R.id.categoryName);
        ToggleButton toggleButton = builder.findViewById(R.id.activeStatusToggle);
        Button updateBtn = builder.findViewById(R.id.insertCategoryButton);
        Button cancelButton = builder.findViewById(R.id.cancelButton);
        categoryName.setText(categoryModel.getCategoryName());
        updateBtn.setText("Update");
        title.setText("Update Category");
        toggleButton.setChecked(categoryModel.isActive());
        updateBtn.setOnClickListener(view -> {
            String name = categoryName.getText().toString().trim();
            String status = toggleButton.isChecked() ? "Active" : "InActive";
            if (!name.isEmpty()) {
                // Allows the update when no category has this name, or when the only match is this
                // category itself. For example, saving "Tea" unchanged finds Tea's own id and
                // proceeds, while renaming it to another existing category's name finds a
                // different id and shows the error.
                if (getCategoryId(name) == null || getCategoryId(name).equalsIgnoreCase(categoryModel.getId())) {
                    updateCategory(categoryModel, name, status);
                    builder.dismiss();
                } else {
                    categoryName.setError("Category already available");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    private void showDeleteAlert(CategoryModel categoryModel) {
        // Kept in a field because the confirm callback takes no argument and has to find the
        // target here.
        this.selectedCategoryModel = categoryModel;
        SimpleAlertHelper simpleAlertHelper = new SimpleAlertHelper();
        simpleAlertHelper.showAlert(this,
                "Are you sure you want to delete this category?",
                "Delete",
                "Cancel",
                alertInterface,
                true);
    }

    /**
     * A category counts as existing when its status lookup by name returns non-null.
     */
    private boolean isCategoryExist(String categoryName) {
        return dbHelper.getCategoryStatus(categoryName) != null;
    }

    private String getCategoryId(String categoryName) {
        return dbHelper.getCategoryId(categoryName);
    }

    private void insertCategory(String categoryName, String status) {
        // A return value above 0 counts as success and reloads the list; otherwise an error
        // snackbar is shown and the list is left as it is.
        long row = dbHelper.insertCategory(categoryName, status);
        if (row > 0) {
            AlertUtils.showSuccessSnackBar(addCategoryFab, "Category added successfully!");
            setupViews();
        } else {
            AlertUtils.showErrorSnackBar(addCategoryFab, "Unable to add category!");
        }
    }

    private void updateCategory(CategoryModel categoryModel, String categoryName, String status) {
        //index1 = productAffectedRow, index2 = categoryAffectedRow
        int[] affectedRow = dbHelper.updateCategory(categoryModel, categoryName, status);
        // Success depends only on the category row count. The products-affected snackbar is shown
        // right after in both cases.
        if (affectedRow[1] > 0) {
            AlertUtils.showSuccessSnackBar(addCategoryFab, "Category updated successfully!");
            setupViews();
        } else {
            AlertUtils.showErrorSnackBar(addCategoryFab, "Unable to update category!");
        }
        AlertUtils.showSnackBar(addCategoryFab, affectedRow[0] + " products affected!");

    }

    private void deleteCategory(CategoryModel categoryModel) {
        //index1 = productAffectedRow, index2 = categoryAffectedRow
        int[] affectedRow = dbHelper.deleteCategory(categoryModel);
        // On failure selectedCategoryModel keeps its value and the list is not reloaded.
        if (affectedRow[1] > 0) {
            selectedCategoryModel = null;
            AlertUtils.showSuccessSnackBar(addCategoryFab, "Category deleted successfully. " + affectedRow[0] + " products affected.");
            setupViews();
        } else {
            AlertUtils.showErrorSnackBar(addCategoryFab, "Unable to delete category!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    SimpleAlertInterface alertInterface = new SimpleAlertInterface() {
        @Override
        public void onConfirm() {
            // Confirming posts the delete to the UI thread. onCancel and onNeutral do nothing, so
            // after a cancel selectedCategoryModel keeps its value until the next long press
            // replaces it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteCategory(selectedCategoryModel);
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onNeutral(String message) {

        }
    };
}
