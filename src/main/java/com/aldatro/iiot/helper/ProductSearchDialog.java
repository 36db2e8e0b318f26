/*
 * A top-anchored dialog that runs a product database search on every edit of its keyword field and
 * shows the matches in a grid adapter. A product is picked either through onClick, which the
 * adapter calls as its ListItemClickListener, or by pressing Enter in the keyword field, which
 * takes the adapter's first result. The static POSActivity.askQuantityOnSearch flag is shared with
 * the activity and toggled by the dialog's checkbox. It decides whether a pick goes to the
 * SearchDialogInterface at once with a null quantity or first through a quantity prompt. Once a
 * quantity is accepted, the prompt dismisses itself and this dialog.
 */
package com.aldatro.iiot.helper;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.adapter.ProductSearchListAdapter;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.interfaces.ListItemClickListener;
import com.aldatro.iiot.interfaces.SearchDialogInterface;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_tabv_offline.POSActivity;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductSearchDialog extends Dialog implements ListItemClickListener<ProductModel> {

    /**
     * Receives the chosen product with either an entered quantity or null.
     */
    SearchDialogInterface<ProductModel> dialogItemClickListener;
    SoundUtils soundUtils;
    DBHelper dbHelper;
    /**
     * Holds the latest search result; each query replaces it rather than adding to it.
     */
    List<ProductModel> productModelList = new ArrayList<>();
    ProductSearchListAdapter searchListAdapter;
    /**
     * The parent activity, used as the context for the quantity prompts.
     */
    private final Activity activity;

    public ProductSearchDialog(Activity activity, SearchDialogInterface<ProductModel> dialogItemClickListener, String priceGroup) {
        super(activity);
        this.dialogItemClickListener = dialogItemClickListener;
        // The adapter gets this dialog as its click listener, so a tap on a grid item arrives in
        // onClick below; priceGroup is passed straight to the adapter.
        this.searchListAdapter = new ProductSearchListAdapter(activity, this, priceGroup);
        this.dbHelper = new DBHelper(activity);
        this.activity = activity;
        this.soundUtils = new SoundUtils(activity);
        // build uses the adapter, database helper and sound helper assigned above, so it has to
        // run last.
        build();
    }

    private void build() {
        setCancelable(true);
        setContentView(R.layout.product_search_alert);
        // The width fills the screen while the window keeps the height already in its attributes.
        Objects.requireNonNull(getWindow()).setLayout(LinearLayout.LayoutParams.MATCH_PARENT, getWindow().getAttributes().height);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        TextInputEditText searchKeyword = findViewById(R.id.searchKeyword);
        CheckBox askQuantity = findViewById(R.id.askQuantity);
        RecyclerView productList = findViewById(R.id.productList);
        MaterialButton closeButton = findViewById(R.id.closeButton);

        searchKeyword.requestFocus();
        closeButton.setOnClickListener(v -> dismiss());

        productList.setAdapter(searchListAdapter);
        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        productList.setLayoutManager(new GridLayoutManager(this.getContext(), this.getContext().getResources().getInteger(R.integer.search_grid_column)));
        askQuantity.setChecked(POSActivity.askQuantityOnSearch);
        // Writes the shared static flag, so the choice carries over to later dialogs and to the
        // activity.
        askQuantity.setOnCheckedChangeListener((buttonView, isChecked) -> POSActivity.askQuantityOnSearch = isChecked);

        searchKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change re-queries the database with the full current text, so typing five
                // characters runs five queries.
                search(s.toString());
            }
        });

        searchKeyword.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one press acts once; returning true consumes Enter, so
            // the field does not act on it as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        String enteredItem = Objects.requireNonNull(searchKeyword.getText()).toString().trim();
                        // Blank (trimmed) text picks nothing and only keeps the cursor in the
                        // field.
                        if (enteredItem.isEmpty()) {
                            retainFocus(searchKeyword);
                            return true;
                        }
                        // Enter picks the first item of the current result; a null result leaves
                        // the dialog open and refocuses the field.
                        ProductModel productModel = searchListAdapter.getFirst();
                        if (productModel != null) {
                            onClick(productModel);
                        } else {
                            retainFocus(searchKeyword);
                        }
                        return true;
                }
            }
            // Other keys and key-up events pass through, so normal typing still works.
            return false;
        });
        // Runs the empty-keyword query so the grid has content before anything is typed.
        search("");
        retainFocus(searchKeyword);
    }

    private void retainFocus(TextInputEditText searchKeyword) {
        // Posts the focus request 300 ms later instead of making it now, so it runs after UI work
        // already queued; new Handler() binds to the calling thread's looper.
        new Handler().postDelayed(searchKeyword::requestFocus, 300);
    }

    private void search(String value) {
        // The database query runs synchronously on the calling thread.
        productModelList = dbHelper.searchProductData(value);
        searchListAdapter.setProductList(productModelList);
    }

    /**
     * Prompt that starts at "1" and rejects values above 10000 or exactly zero with an error on
     * the field; any other value goes to the listener. For example, 10000 is accepted, while
     * 10000.5 and 0 keep the prompt open.
     */
    private void showQuantityAlert(ProductModel productModel) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enter_quantity_alert);
        EditText quantity = dialog.findViewById(R.id.quantity);
        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        quantity.setText("1");
        quantity.requestFocus();
        // Focus is requested again after 300 ms, as in retainFocus.
        new Handler().postDelayed(quantity::requestFocus, 300);
        quantity.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        String enteredQuantity = Objects.requireNonNull(quantity.getText()).toString().trim();
                        if (enteredQuantity.isEmpty()) {
                            // Only the hardware Enter path treats a blank field as quantity 1; the
                            // Done action and the confirm button do nothing on blank input.
                            dialogItemClickListener.onClick(productModel, 1f);
                            dialog.dismiss();
                            dismiss();
                        } else {
                            String value = quantity.getText().toString().trim();
                            if (!value.isEmpty()) {
                                float floatValue = MathUtils.getFloat(value);
                                if (floatValue > 10000) {
                                    quantity.setError("Consider choosing lesser quantity!");
                                } else if (floatValue == 0) {
                                    quantity.setError("Quantity should be greater than zero");
                                } else {
                                    dialogItemClickListener.onClick(productModel, floatValue);
                                    dialog.dismiss();
                                    // Dismissing the search dialog too completes the pick.
                                    dismiss();
                                }
                            }
                        }
                        return true;
                }
            }
            return false;
        });
        // The soft keyboard's Done action runs the same checks and returns true even on blank
        // input, so the action is always consumed.
        quantity.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String value = quantity.getText().toString().trim();
                if (!value.isEmpty()) {
                    float floatValue = MathUtils.getFloat(value);
                    if (floatValue > 10000) {
                        quantity.setError("Consider choosing lesser quantity!");
                    } else if (floatValue == 0) {
                        quantity.setError("Quantity should be greater than zero");
                    } else {
                        dialogItemClickListener.onClick(productModel, floatValue);
                        dialog.dismiss();
                        dismiss();
                    }
                }
                return true;
            }
            return false;
        });
        confirmButton.setOnClickListener(v -> {
            String value = quantity.getText().toString().trim();
            if (!value.isEmpty()) {
                float floatValue = MathUtils.getFloat(value);
                if (floatValue > 10000) {
                    quantity.setError("Consider choosing lesser quantity!");
                } else if (floatValue == 0) {
                    quantity.setError("Quantity should be greater than zero");
                } else {
                    dialogItemClickListener.onClick(productModel, floatValue);
                    dialog.dismiss();
                    dismiss();
                }
            }
        });
        // Cancel closes only the prompt, so the search dialog stays open for another pick.
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Keypad version of the quantity prompt. It starts blank, each digit button appends to the
     * quantity text with a click sound, and confirm applies the same limits as showQuantityAlert.
     */
    private void changeValue(ProductModel productModel) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_quantity_alert1);
        TextView title = dialog.findViewById(R.id.title);
        title.setText("Enter Quantity");
        TextView quantity = dialog.findViewById(R.id.quantity);
        quantity.setHint("Enter Quantity");
        TextView productName = dialog.findViewById(R.id.productName);
        TextView oldQuantity = dialog.findViewById(R.id.oldQuantity);

        Button one = dialog.findViewById(R.id.one);
        Button two = dialog.findViewById(R.id.two);
        Button three = dialog.findViewById(R.id.three);
        Button four = dialog.findViewById(R.id.four);
        Button five = dialog.findViewById(R.id.five);
        Button six = dialog.findViewById(R.id.six);
        Button seven = dialog.findViewById(R.id.seven);
        Button eight = dialog.findViewById(R.id.eight);
        Button nine = dialog.findViewById(R.id.nine);
        Button zero = dialog.findViewById(R.id.zero);
        Button dot = dialog.findViewById(R.id.dot);
        Button clear = dialog.findViewById(R.id.clear);
        ImageButton backspace = dialog.findViewById(R.id.backspace);

        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        confirmButton.setText("Confirm");
        Button cancelButton = dialog.findViewById(R.id.cancelButton);

        productName.setText(productModel.getProductName());

        one.setOnClickListener(v -> {
            soundUtils.playGlassClick();
            quantity.append("1");
        });
        two.setOnClickListener(v -> {
            quantity.append("2");
            soundUtils.playGlassClick();
        });
        three.setOnClickListener(v -> {
            quantity.append("3");
            soundUtils.playGlassClick();
        });
        four.setOnClickListener(v -> {
            quantity.append("4");
            soundUtils.playGlassClick();
        });
        five.setOnClickListener(v -> {
            quantity.append("5");
            soundUtils.playGlassClick();
        });
        six.setOnClickListener(v -> {
            quantity.append("6");
            soundUtils.playGlassClick();
        });
        seven.setOnClickListener(v -> {
            quantity.append("7");
            soundUtils.playGlassClick();
        });
        eight.setOnClickListener(v -> {
            quantity.append("8");
            soundUtils.playGlassClick();
        });
        nine.setOnClickListener(v -> {
            quantity.append("9");
            soundUtils.playGlassClick();
        });
        zero.setOnClickListener(v -> {
            quantity.append("0");
            soundUtils.playGlassClick();
        });
        // Allows one decimal point: tapping 1, dot, 5, dot gives "1.5", and the repeated dot is
        // ignored and plays no sound.
        dot.setOnClickListener(v -> {
            if (!quantity.getText().toString().contains(".")) {
                quantity.append(".");
                soundUtils.playGlassClick();
            }
        });
        backspace.setOnClickListener(v -> {
            soundUtils.playClick();
            String qty = quantity.getText().toString().trim();
            if (!qty.isEmpty()) {
                // Drops the last character of the trimmed text, so "12.5" becomes "12."; on blank
                // text only the sound plays.
                quantity.setText(qty.substring(0, qty.length() - 1));
            }
        });
        clear.setOnClickListener(v -> {
            quantity.setText("");
            soundUtils.playErase();
        });

        confirmButton.setOnClickListener(v -> {
            String value = quantity.getText().toString().trim();
            if (!value.isEmpty()) {
                // Above 10000 or exactly 0, an error shows on the field and both dialogs stay
                // open; blank input is ignored.
                if (MathUtils.getFloat(value) > 10000) {
                    quantity.setError("Consider choosing lesser quantity!");
                } else if (MathUtils.getFloat(value) == 0) {
                    quantity.setError("Quantity should be greater than zero");
                } else {
                    dialogItemClickListener.onClick(productModel, MathUtils.getFloat(value));
                    dialog.dismiss();
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick(ProductModel productModel) {
        // The shared flag is read at pick time, so toggling the checkbox affects the next pick at
        // once.
        if (POSActivity.askQuantityOnSearch) {
            showQuantityAlert(productModel);
        } else {
            // A null quantity means no quantity was asked for; the listener decides what that
            // means.
            dialogItemClickListener.onClick(productModel, null);
            dismiss();
        }
    }
}
