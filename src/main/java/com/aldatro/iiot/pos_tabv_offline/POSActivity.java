/*
 * Runs a point-of-sale billing screen. It loads categories and products from the local database,
 * builds a cart from grid taps, typed codes or a search dialog, and keeps the totals on screen
 * current. On print it builds a transaction, can take a split payment, prints a KOT and then the
 * invoice, stores the bill and resets for the next one. The cart, category, price group, scale
 * weight and IGST flag are static, so they outlive a recreated activity. Customer, floor and table
 * live in AppData. Printing is chained through callbacks: printTask, proceedToPrinting, the KOT
 * callback, printInvoice, the invoice callback, then insertInvoice and refreshForNextBill.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.adapter.CartAdapter;
import com.aldatro.iiot.adapter.ProductGridAdapter;
import com.aldatro.iiot.adapter.TableListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.AddCustomerAlertHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.POSHelper;
import com.aldatro.iiot.helper.ProductSearchDialog;
import com.aldatro.iiot.interfaces.CartInterface;
import com.aldatro.iiot.interfaces.KOTJunction;
import com.aldatro.iiot.interfaces.PrinterInterface;
import com.aldatro.iiot.interfaces.PrinterJunction;
import com.aldatro.iiot.interfaces.ScaleInterface;
import com.aldatro.iiot.interfaces.ScaleJunction;
import com.aldatro.iiot.interfaces.SimpleCallback;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.model.TableModel;
import com.aldatro.iiot.model.TransactionModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.AnimUtils;
import com.aldatro.iiot.utils.CalenderUtils;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.aldatro.iiot.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class POSActivity extends AppCompatActivity {

    /**
     * The cart shared by every instance of this screen. It is null until the first addToCart
     * creates it. After that clearCart empties it in place and never sets it back to null.
     * onResume rebinds a fresh adapter to it whenever it exists. updateBillValues reads it without
     * a null check, and each caller here reaches that method only after the list exists.
     */
    public static ArrayList<CartModel> cartModelArrayList;
    // constants
    private static final String STATUS_COMPLETED = "Completed";
    private static final String PAYMENT_RECEIVED = "Paid";
    /**
     * The latest reading from the weighing scale. onData sets it, onDisconnect resets it to 0, and
     * addToCart reads it as the quantity for a weighable product added without an explicit
     * quantity.
     */
    public static float weightData;
    /**
     * Passed into each new CartModel and mapped to taxType "1" or "0" in printTask. clearCustomer
     * sets it back to false.
     */
    public static boolean isIGST = false;
    public static boolean askQuantityOnSearch = false;
    /**
     * Being static, the chosen category survives activity recreation. setupViews uses it to
     * re-check the matching row in the category list.
     */
    static String selectedCategory = "All Categories"; // refers to name of the list View
    /**
     * Holds a price group name such as "Takeaway". setupViews fills it from
     * AppData.defaultBillType only while it is null. The switch blocks in addToCart and
     * updateCartItemsPrices map its exact text to price and discount getters.
     */
    static String selectedPriceGroup;
    List<String> categoriesArrayList;
    // Classes
    public DBHelper dbHelper;
    PrinterJunction printerJunction;
    KOTJunction kotJunction;
    ScaleJunction scaleJunction;
    SoundUtils soundUtils;
    TransactionModel transactionModel;
    String refNumber = "";
    // ListAdapters
    ArrayAdapter<String> categoriesAdapter, priceGroupAdapter;
    TableListAdapter gridAdapter;
    ProductGridAdapter productsGridAdapter;
    CartAdapter cartAdapter;
    Spinner priceGroupSpinner;
    ListView categoriesListView;
    GridView productsGridView;
    public TextView customerName, priceOption;
    RelativeLayout priceOptionLayout, customerNameLayout, tableNameLayout;
    public TextView tableName;
    TextView totalRecords, totalQuantity, subTotal, roundOff, grandTotal;
    TextView weightDataText;
    ImageView printerStatusIcon;
    TextView billNumber;
    TextView userName;
    TextView counterNumber;
    Button printButton, clearButton;
    EditText searchProduct;
    ImageButton showSearchKeyboard;
    ProgressBar loadingProgressBar;
    ArrayList<ProductModel> productModelArrayList;
    ArrayList<TableModel> tablesList;
    RecyclerView cartList;
    /**
     * Callbacks for the kitchen order ticket print. A finished KOT moves straight on to the
     * invoice. A failed KOT opens a dialog where the user chooses to continue or retry.
     */
    PrinterInterface kotPrinterInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            // The progress bar is shown through runOnUiThread because these callbacks touch views
            // and may arrive from the printing code on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
            LogUtils.i("kot interface", "onStart");
        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            });
            LogUtils.i("kot interface", "onConnectingPrinter");
        }

        @Override
        public void onCompleted() {
            LogUtils.i("kot interface", "onCompleted");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    // The invoice starts only after the KOT reports completion, which keeps the
                    // order KOT first, then invoice.
                    printInvoice();
                }
            });
        }

        @Override
        public void onError(String details) {
            LogUtils.i("kot interface", details);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    // The dialog is built on the main thread. Its Continue button prints only the
                    // invoice, and its Retry button restarts the whole printTask flow.
                    showKOTPrintError(details);
                }
            });
        }
    };
    /**
     * Handed to every CartAdapter created here, so changes made inside the cart rows can recompute
     * the totals. The update is posted to the main thread because it writes TextViews.
     */
    CartInterface cartInterface = new CartInterface() {
        @Override
        public void onCartChange() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBillValues();
                }
            });
        }
    };
    /**
     * Callbacks for the invoice or token print. They drive the printer status icon, and only a
     * completed print leads to the bill being saved.
     */
    PrinterInterface printerInterface = new PrinterInterface() {
        @Override
        public void onStart() {
            LogUtils.i("on start , printing");
        }

        @Override
        public void onConnectingPrinter() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printerStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer_idle));
                    // The idle icon pulses without end while the printer connects. Only
                    // onCompleted or the non-KOT error branch clears the animation.
                    AnimUtils.alphaAnimate(printerStatusIcon,500,Animation.INFINITE);
                }
            });
        }

        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    printerStatusIcon.clearAnimation();
                    printerStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer_connected));
                    // The bill is stored only after the print completes. If the insert fails,
                    // refreshForNextBill is skipped, so the cart and bill number stay on screen.
                    if (insertInvoice()) {
                        refreshForNextBill();
                    }
                }
            });
        }

        @Override
        public void onError(String details) {
            // An error text containing "KOT" only raises a short snackbar and leaves the status
            // icon untouched. Any other error marks the printer as disconnected.
            if (details.contains("KOT")) {
                AlertUtils.showErrorSnackBar(productsGridView, "KOT not printed");
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        printerStatusIcon.clearAnimation();
                        printerStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_printer_disconnected));
                        // The message includes AppData.defaultPrinterConnection next to the error
                        // details, so the user can see which connection setting failed.
                        AlertUtils.showErrorSnackBar(productsGridView, "Error connecting printer (" + AppData.defaultPrinterConnection + " : " + details + ")");
                    }
                });
            }
        }

    };
    /**
     * Callbacks from the weighing scale. They keep weightData and the weight label in step with
     * the connection state.
     */
    private ScaleInterface scaleInterface = new ScaleInterface() {
        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The weight label blinks while the scale connects. onConnectionAvailable and
                    // onError stop the blinking.
                    AnimUtils.alphaAnimate(weightDataText, 500, Animation.INFINITE);
                }
            });
        }

        @Override
        public void onConnectionAvailable() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weightDataText.clearAnimation();
                }
            });
            LogUtils.i("scale", "available");
        }

        @Override
        public void onError(String details) {
            LogUtils.i("scale", details);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weightDataText.clearAnimation();
                    weightDataText.setText(getResources().getString(R.string.weight_not_available));
                }
            });
        }

        @Override
        public void onData(String data) {
            // The parsed value is stored in the static field before the label update is posted. A
            // weighable item added at once therefore already gets the new reading.
            weightData = MathUtils.getFloatMust(data);
            LogUtils.i("Scale - onData", "Got " + data + ", used " + weightData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weightDataText.setText(String.valueOf(weightData));
                }
            });
        }

        @Override
        public void onDisconnect(String details) {
            LogUtils.i("scale", "on Disconnect");
            // Reset to 0 so that a weighable item added while the scale is gone gets quantity 0
            // rather than an old reading.
            weightData = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weightDataText.setTextColor(getResources().getColor(R.color.error_color));
                    weightDataText.setText(getResources().getString(R.string.weight_not_available));
                }
            });
        }

    };

    /**
     * The order matters. initializeClasses must run before setupViews, which queries dbHelper.
     * initializeViews must run before listeners and setupViews, which use the found views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos);

        initializeClasses();

        initializeViews();

        listeners();

        setupViews();
    }

    /**
     * DBHelper, both print junctions and SoundUtils are created per activity instance. The scale
     * junction comes from ScaleJunction.getInstance rather than a constructor.
     */
    private void initializeClasses() {
        dbHelper = new DBHelper(POSActivity.this);
        printerJunction = new PrinterJunction(POSActivity.this);
        kotJunction = new KOTJunction(POSActivity.this);
        scaleJunction = ScaleJunction.getInstance(POSActivity.this);
        soundUtils = new SoundUtils(POSActivity.this);
    }

    private void initializeViews() {
        // Initializing Views
        priceGroupSpinner = findViewById(R.id.priceGroupSpinner);
        categoriesListView = findViewById(R.id.categoriesListView);
        productsGridView = findViewById(R.id.productsGridView);
        cartList = findViewById(R.id.cartList);
        customerName = findViewById(R.id.customerName);
        priceOption = findViewById(R.id.priceOption);
        totalRecords = findViewById(R.id.totalRecords);
        totalQuantity = findViewById(R.id.totalQuantity);
        subTotal = findViewById(R.id.subTotal);
        roundOff = findViewById(R.id.roundOff);
        grandTotal = findViewById(R.id.grandTotal);
        printButton = findViewById(R.id.printButton);
        clearButton = findViewById(R.id.clearButton);
        billNumber = findViewById(R.id.billNumber);
        userName = findViewById(R.id.userName);
        counterNumber = findViewById(R.id.counterNumber);
        tableName = findViewById(R.id.tableName);
        searchProduct = findViewById(R.id.searchProduct);
        weightDataText = findViewById(R.id.weightDataText);
        printerStatusIcon = findViewById(R.id.printerStatusIcon);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        showSearchKeyboard = findViewById(R.id.showSearchKeyboard);
        priceOptionLayout = findViewById(R.id.priceOptionLayout);
        customerNameLayout = findViewById(R.id.customerNameLayout);
        tableNameLayout = findViewById(R.id.tableNameLayout);
    }

    /**
     * Wires every user action on the screen: code entry, search, category and product picks,
     * customer, price option and table choosers, print and clear.
     */
    private void listeners() {

        searchProduct.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only key-down events are handled. Enter or DPAD centre is consumed (returns
                // true), so the EditText gets no newline. Every other key returns false and
                // behaves as normal.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            AnimUtils.hideSoftKeyboard(POSActivity.this);
                            String enteredCode = searchProduct.getText().toString().trim();
                            // Pressing Enter on an empty field opens the product search dialog
                            // instead of doing a lookup.
                            if (enteredCode.isEmpty()) {
                                openSearchDialog();
                            } else {
                                // The same trimmed text is passed as both lookup arguments. A hit
                                // plays a click, adds the product with a null quantity so the
                                // default quantity rules apply, and clears the field. A miss
                                // clears the field and plays a warning.
                                ProductModel productModel = dbHelper.getProductData(enteredCode, enteredCode);
                                if (productModel != null) {
                                    soundUtils.playClick();
                                    addToCart(productModel, null);
                                    searchProduct.setText("");
                                } else {
                                    searchProduct.setText("");
                                    soundUtils.playWarning();
                                }
                                // Focus is put back on the field after either outcome, so the next
                                // code can be keyed in directly.
                                requestFocus(searchProduct);
                            }
                            return true;
                    }
                }
                return false;
            }
        });

        showSearchKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchDialog();
            }
        });

        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                soundUtils.playClick();
                // For an ArrayAdapter the item id equals its position, so the cast id selects the
                // tapped category. The grid is rebuilt with the current price group.
                selectedCategory = categoriesAdapter.getItem((int) id);
                fillProductsGrid(selectedCategory, selectedPriceGroup);
            }
        });

        productsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                soundUtils.playClick();
                addToCart(productsGridAdapter.getItem((int) id), null);
            }
        });

        customerNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playPop();
                // A customer can be picked when the cart is null or empty, or when it has items
                // and a customer code is already set. Only a non-empty cart with an empty customer
                // code is refused.
                if (cartModelArrayList != null && cartModelArrayList.size() > 0 && AppData.customerCode.length() > 0) {
                    showQuickAddCustomerAlert();
                } else if (cartModelArrayList == null || cartModelArrayList.size() == 0) {
                    showQuickAddCustomerAlert();
                } else {
                    AlertUtils.showErrorSnackBar(productsGridView, "Can't change while cart having products");
                }
            }
        });

        priceOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playPop();
                showPriceOptionsAlert();
            }
        });

        tableNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playPop();
                showTableListAlert();
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("Printer trace", "Print button clicked");
                // A null or empty cart stops here with a warning. printTask therefore never builds
                // a transaction that has no product lines.
                if (cartModelArrayList == null || cartModelArrayList.size() <= 0) {
                    soundUtils.playWarning();
                    AlertUtils.showErrorSnackBar(productsGridView, "Cart is empty");
                } else {
                    LogUtils.i("Printer trace", "Cart having items, so proceeding further");
                    printTask();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty cart there is nothing to confirm, so customer, table and price
                // group reset at once. Otherwise the confirmation dialog does the same and also
                // clears the cart.
                if (cartModelArrayList == null || cartModelArrayList.size() <= 0) {
                    clearCustomer();
                    clearTable();
                    refreshPriceOption();
                } else {
                    showClearConfirmationAlert();
                }
            }
        });

    }

    /**
     * Applies starting values and loads the lists. Because selectedPriceGroup and selectedCategory
     * are static, a group or category chosen before a recreation is kept rather than reset to the
     * defaults.
     */
    private void setupViews() {
        // Setting up defaults values
        if (selectedPriceGroup == null) {
            selectedPriceGroup = AppData.defaultBillType;
        }

        // The next bill number comes from the database using AppData.billPrefix.
        // refreshForNextBill asks again after each stored bill.
        String newBillNumber = dbHelper.getBillNumber(AppData.billPrefix);
        billNumber.setText(newBillNumber);
        userName.setText(AppData.employeeName);
        counterNumber.setText(AppData.terminalID);

        // The soft keyboard does not pop up when the field gains focus, so codes arrive from
        // hardware keys. The showSearchKeyboard button opens the search dialog instead.
        searchProduct.setShowSoftInputOnFocus(false);
        priceOption.setText(selectedPriceGroup);
        // The price group spinner is hidden. The group is chosen through the priceOption text and
        // its dialog.
        priceGroupSpinner.setVisibility(View.GONE);
        priceOption.setVisibility(View.VISIBLE);

        categoriesArrayList = dbHelper.getMasterCategories(true, false);

        categoriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categoriesArrayList);
        categoriesListView.setAdapter(categoriesAdapter);
        // Re-checks the remembered category. ArrayAdapter.getPosition returns -1 when the name is
        // not in the list.
        categoriesListView.setItemChecked(categoriesAdapter.getPosition(selectedCategory), true);

        fillProductsGrid(selectedCategory, selectedPriceGroup);
        connectToWeighingScale();
        // Enables the table label according to AppData.showTables. Taps are handled on
        // tableNameLayout, not on this label.
        tableName.setEnabled(AppData.showTables);

        requestFocus(searchProduct);

    }

    /**
     * The dialog's callback adds the chosen product with the quantity it returns, at the current
     * price group. Focus goes back to the code field after a pick and again on dismiss.
     */
    private void openSearchDialog() {
        ProductSearchDialog productSearchDialog = new ProductSearchDialog(POSActivity.this, (productModel, quantity) -> {
            addToCart(productModel, quantity);
            requestFocus(searchProduct);
        }, selectedPriceGroup);
        productSearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestFocus(searchProduct);
            }
        });
        productSearchDialog.show();
    }

    /**
     * Focus is posted 300 ms later through a Handler bound to the calling thread's looper, rather
     * than requested at once.
     */
    private void requestFocus(final EditText view) {
        Handler handler = new Handler();
        handler.postDelayed(view::requestFocus, 300);
    }

    /**
     * Each call loads a fresh product list for the category and builds a new adapter that receives
     * the price group. An exception from setAdapter is only logged, which leaves the previous grid
     * in place.
     */
    private void fillProductsGrid(String categoryName, String priceGroup) {
        productModelArrayList = dbHelper.getProductsList(categoryName, true);
        productsGridAdapter = new ProductGridAdapter(POSActivity.this, productModelArrayList, priceGroup);
        try {
            productsGridView.setAdapter(productsGridAdapter);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Adds a product or raises its quantity. A new line takes quantity 1 when the product is not
     * weighable and no quantity is given, weightData when it is weighable, and latestQuantity
     * otherwise. An existing line adds 1, is replaced by weightData, or adds latestQuantity. For
     * example, 2 of an item plus 3 from the search dialog gives 5, while a weighed line at 0.5
     * becomes 0.75 on a new 0.75 reading.
     */
    private void addToCart(ProductModel productModel, Float latestQuantity) {
        // The layout manager is set on every add, so the RecyclerView has one even on the first
        // item of a bill.
        cartList.setLayoutManager(new LinearLayoutManager(POSActivity.this));
        if (cartModelArrayList == null) {
            cartModelArrayList = new ArrayList<>();
        }

        float itemPrice, discountPercentage;
        // A group name that matches no case falls to the default, giving price 0 and discount 0.
        switch (selectedPriceGroup) {
            default:
                itemPrice = 0;
                discountPercentage = 0;
                break;
            case "DineIn (Non-AC)":
                itemPrice = productModel.getNonAcPrice();
                discountPercentage = productModel.getDiscountNonAc();
                break;
            case "DineIn (AC)":
                itemPrice = productModel.getAcPrice();
                discountPercentage = productModel.getDiscountAc();
                break;
            case "Takeaway":
                itemPrice = productModel.getTakeawayPrice();
                discountPercentage = productModel.getDiscountTakeaway();
                break;
            case "Delivery":
                itemPrice = productModel.getDeliveryPrice();
                discountPercentage = productModel.getDiscountDelivery();
                break;
            case "Special":
                itemPrice = productModel.getSpecialPrice();
                discountPercentage = productModel.getDiscountSpecial();
                break;
        }
        // Lines are matched by product code without regard to case. An existing line keeps its old
        // price and discount here, and only its quantity changes.
        CartModel existingItem = getExistingItem(cartModelArrayList, productModel);

        int itemPosition;
        float itemQuantity;
        if (existingItem == null) {
            if (!productModel.getIsWeighable() && latestQuantity == null) {
                itemQuantity = 1;
            } else if (latestQuantity == null) {
                itemQuantity = weightData;
            } else {
                itemQuantity = latestQuantity;
            }
            CartModel cartModel = new CartModel(productModel, itemPrice, discountPercentage, itemQuantity, isIGST);
            cartModelArrayList.add(cartModel);
            itemPosition = cartModelArrayList.size();
        } else {

            if (!productModel.getIsWeighable() && latestQuantity == null) {
                itemQuantity = existingItem.getQuantity() + 1;
            } else if (latestQuantity == null) {
                itemQuantity = weightData;
            } else {
                itemQuantity = existingItem.getQuantity() + latestQuantity;
            }

            itemPosition = cartModelArrayList.indexOf(existingItem);
            existingItem.setQuantity(itemQuantity);
            cartModelArrayList.set(itemPosition, existingItem);
        }

        // The adapter is created on the first add after clearCart has nulled it. Later adds only
        // notify the existing adapter, which shares the same list.
        if (cartAdapter == null) {
            cartAdapter = new CartAdapter(cartModelArrayList, POSActivity.this, cartInterface);
            cartList.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }
        cartList.smoothScrollToPosition(itemPosition);
        // Swipe-to-delete and the gap-painting decoration are attached to cartList after the
        // adapter is in place.
        setUpItemTouchHelper();
        setUpAnimationDecoratorHelper();
        // Totals are recomputed at once rather than waiting for the adapter's cartInterface
        // callback.
        updateBillValues();

    }

    /**
     * Reprices every cart line for the newly chosen price group by reloading its product from the
     * database by code. A line whose product is no longer found keeps its old values. An unknown
     * group sets price and discount to 0. Quantities are not touched. The taxable price is derived
     * by MathUtils.removePercentage from the new base price and discount.
     */
    private void updateCartItemsPrices() {
        if (cartModelArrayList != null && cartAdapter != null) {
            for (CartModel cartModel : cartModelArrayList) {
                String productCode = cartModel.getProductCode();
                ProductModel pModel = dbHelper.getProductData(productCode);
                if (pModel != null) {
                    float itemPrice = 0, discountPercentage = 0;
                    switch (selectedPriceGroup) {
                        default:
                            break;
                        case "DineIn (Non-AC)":
                            itemPrice = pModel.getNonAcPrice();
                            discountPercentage = pModel.getDiscountNonAc();
                            break;
                        case "DineIn (AC)":
                            itemPrice = pModel.getAcPrice();
                            discountPercentage = pModel.getDiscountAc();
                            break;
                        case "Takeaway":
                            itemPrice = pModel.getTakeawayPrice();
                            discountPercentage = pModel.getDiscountTakeaway();
                            break;
                        case "Delivery":
                            itemPrice = pModel.getDeliveryPrice();
                            discountPercentage = pModel.getDiscountDelivery();
                            break;
                        case "Special":
                            itemPrice = pModel.getSpecialPrice();
                            discountPercentage = pModel.getDiscountSpecial();
                            break;
                    }
                    cartModel.setBasePrice(itemPrice);
                    cartModel.setDiscountPercentage(discountPercentage);
                    cartModel.setTaxablePrice(MathUtils.removePercentage(itemPrice, discountPercentage));
                }
            }

            // Notified once after the whole loop rather than per line. updateBillValues then
            // refreshes the totals from the new prices.
            cartAdapter.notifyDataSetChanged();

            updateBillValues();
        }
    }

    /**
     * A linear scan that returns the first line whose product code equals the product's code
     * ignoring case, or null when there is none.
     */
    public CartModel getExistingItem(ArrayList<CartModel> cartModelArrayList, ProductModel productModel) {
        for (CartModel item : cartModelArrayList) {
            if (item.getProductCode().equalsIgnoreCase(productModel.getProductCode())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds the TransactionModel for the current cart. The bill number is read from the screen
     * label. The subtotal comes from the cart, the grand total from the subtotal, and the
     * round-off from both. priceGroupId is fixed at "1" while the group name travels separately.
     * The date uses the pattern dd-MM-yyyy HH:mm:ss.
     */
    public void printTask() {
        String transNo = billNumber.getText().toString().trim();
        String branchCode = AppData.branchCode;
        String terminalId = AppData.terminalID;
        String priceGroupId = "1"; // Hardcoded
        String taxType = isIGST ? "1" : "0";
        LogUtils.i("tax type -- " + taxType);
        String billValue = POSHelper.getSubTotal(cartModelArrayList);
        // amount values
        String totalBillValue = POSHelper.getGrandTotal(billValue);
        String roundOffValue = POSHelper.getRoundedOff(totalBillValue, billValue);
        String organizationalCode = dbHelper.getOrganizationCode();

        transactionModel = new TransactionModel(priceGroupId, transNo,
                CalenderUtils.getCurrentDate("dd-MM-yyyy HH:mm:ss"), AppData.employeeCode,
                terminalId, organizationalCode, branchCode, AppData.floorName,
                AppData.tableName, selectedPriceGroup, StringUtils.getNull(AppData.customerCode),
                taxType, billValue, roundOffValue, totalBillValue,
                STATUS_COMPLETED, null, null, null, null, null, refNumber, PAYMENT_RECEIVED, cartModelArrayList);

        LogUtils.i("Printer trace", "Transaction datas collected");

        // With cash reception on, printing waits for the payment dialog to confirm. Cancelling
        // that dialog prints nothing and leaves the cart in place. Without it, the whole grand
        // total is recorded as cash.
        if (AppData.cashReception) {
            LogUtils.i("Printer trace", "Cash reception enabled, so showing cash reception alert");
            showCashReceptionAlert(totalBillValue);
        } else {
            LogUtils.i("Printer trace", "cash reception not enabled so setting cash " + totalBillValue);
            transactionModel.setAmountReceivedCash(totalBillValue);
            proceedToPrinting();
        }
    }

    /**
     * When KOT printing is enabled, the invoice follows from kotPrinterInterface.onCompleted or
     * from the error dialog. Otherwise the invoice goes at once.
     */
    private void proceedToPrinting() {
        if (AppData.printKOT) {
            LogUtils.i("Printer trace", "KOT enabled");
            kotJunction.printKOT(transactionModel, kotPrinterInterface);
        } else {
            LogUtils.i("Printer trace", "KOT not enabled");
            printInvoice();
        }
    }

    /**
     * The invoice callback is used when either invoice or token printing is on. With both off, the
     * bill is saved directly with the same insert-then-refresh step as a completed print.
     */
    private void printInvoice() {
        if (AppData.printInvoice || AppData.printToken) {
            LogUtils.i("Printer trace", "invoice or token enabled");
            printerJunction.print(printerInterface, transactionModel, false);
        } else {
            // Skipping printing and only saving to db
            LogUtils.i("Printer trace", "No print option enabled, saving invoice");
            if (insertInvoice()) {
                refreshForNextBill();
            }
        }
    }

    /**
     * Stores the bill in two steps. The header insert returns a row id, and a value above 0 is
     * passed as text to key the product rows. If the product insert returns 0 or less, the header
     * row is deleted again, so a header is never left without lines. For example, header id 42
     * gives product rows under "42". Returns true only when both inserts succeed.
     */
    public boolean insertInvoice() {
        boolean success = false;
        long newInserted;
        newInserted = dbHelper.insertTransaction(transactionModel);
        if (newInserted > 0) {
            LogUtils.i("inserted at " + newInserted);
            long productInserted = dbHelper.insertTransactionProducts(String.valueOf(newInserted), cartModelArrayList);
            if (productInserted > 0) {
                success = true;
                LogUtils.i("inserted products at " + productInserted);
            } else {
                dbHelper.deleteTransaction(String.valueOf(newInserted));
                LogUtils.i("products insertion failed");
            }
        } else {
            LogUtils.i("insert failed ");
        }

        return success;
    }

    /**
     * Resets after a saved bill. clearCart also clears the customer, then table and price group
     * reset. The new bill number is fetched after the insert, so the database already holds the
     * stored bill.
     */
    public void refreshForNextBill() {
        clearCart();
        clearTable();
        refreshPriceOption();
        String newBillNumber = dbHelper.getBillNumber(AppData.billPrefix);
        billNumber.setText(newBillNumber);
    }

    /**
     * Clears both AppData fields, because onResume and showTableListAlert read AppData.floorName
     * to restore the table.
     */
    private void clearTable() {
        AppData.tableName = "";
        AppData.floorName = "";
        tableName.setText("");
    }

    /**
     * The products grid is rebuilt so it shows prices for the default group again.
     */
    private void refreshPriceOption() {
        // setting default price option
        selectedPriceGroup = AppData.defaultBillType;
        fillProductsGrid(selectedCategory, selectedPriceGroup);
        priceOption.setText(selectedPriceGroup);
    }

    /**
     * The shared list is emptied in place rather than replaced. Dropping the adapter and detaching
     * it from the RecyclerView makes the next addToCart build a new one.
     */
    private void clearCart() {
        cartModelArrayList.clear();
        cartAdapter = null;
        cartList.setAdapter(null);
        updateBillValues();
        clearCustomer();
    }

    /**
     * isIGST is reset together with the customer fields, so the next bill starts with taxType "0".
     */
    private void clearCustomer() {
        AppData.customerName = "";
        AppData.customerCode = "";
        isIGST = false;
        customerName.setText("");
    }

    /**
     * The record count is the number of lines, not units. For example, lines with quantities 1, 2
     * and 0.5 show 3 records and 3.5 as the quantity. The grand total is parsed and reformatted
     * through MathUtils, while subtotal and round-off are shown as POSHelper returns them.
     */
    public void updateBillValues() {
        String totalRecordsValue = String.valueOf(cartModelArrayList.size());
        float totalQuantityValue = POSHelper.getTotalQuantity(cartModelArrayList);
        String subTotalValue = POSHelper.getSubTotal(cartModelArrayList);
        String totalValue = POSHelper.getGrandTotal(subTotalValue);
        String roundoffValue = POSHelper.getRoundedOff(totalValue, subTotalValue);

        totalRecords.setText(totalRecordsValue);
        totalQuantity.setText(String.valueOf(totalQuantityValue));
        subTotal.setText(subTotalValue);
        grandTotal.setText(MathUtils.getDecimalString(MathUtils.getFloat(totalValue)));
        roundOff.setText(roundoffValue);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Retry rebuilds the
     * transaction through printTask, which stamps a new date and, when enabled, asks for the
     * payment again.
     */
    public void showKOTPrintError(String errorMessage) {
        new AlertDialog.Builder(POSActivity.this).setTitle("KOT Printing Error!").setCancelable(false).setMessage(errorMessage).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                printInvoice();
            }
        }).setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                printTask();
            }
        }).show();
    }

    /**
     * Builds the floor tabs in one TableRow and shows the tables of the chosen floor in a grid.
     * The view starts on "All Floors" unless AppData.floorName already names a floor. Picking a
     * table writes floor and table into AppData, shows them as "floor-table" and closes the
     * dialog.
     */
    public void showTableListAlert() {
        final Dialog dialog = new Dialog(POSActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choose_table_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        // A one-element array, so the floor-click listener can change the selection from inside an
        // anonymous class.
        final String[] selectedFloor = {"All Floors"};

        final GridView tableGrid = dialog.findViewById(R.id.tableGrid);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        TableLayout floors = dialog.findViewById(R.id.floors);

        final TableRow tableRow = new TableRow(POSActivity.this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        int i = 0;

        List<String> floorList = dbHelper.getFloorList(false, true);
        for (String floorTitle : floorList) {
            // The pre-increment gives the floor tabs ids 1, 2, 3 and so on. The click handler
            // compares these ids to find the tapped tab.
            TextView floor = getFloorTextView(++i, floorTitle, Color.BLACK, Typeface.BOLD, getResources().getColor(R.color.primary));
            floor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView clickedFloorName = (TextView) view;
                    for (int i1 = 0; i1 < tableRow.getChildCount(); i1++) {
                        TextView textView = (TextView) tableRow.getChildAt(i1);
                        // Every other child is reset to the unselected look, including the
                        // invisible spacers, whose id 0 never matches a floor tab.
                        if (clickedFloorName.getId() != textView.getId()) {
                            textView.setBackgroundResource(R.drawable.floor_name_bg);
                            textView.setTextColor(Color.BLACK);
                        } else {
                            textView.setBackgroundResource(R.drawable.selected_floor);
                            textView.setTextColor(Color.WHITE);
                        }
                    }

                    // The tapped tab's text becomes the floor filter, and a fresh adapter replaces
                    // the grid's contents.
                    selectedFloor[0] = clickedFloorName.getText().toString();
                    ArrayList<TableModel> tableModelArrayList = dbHelper.getTableList(selectedFloor[0], false);
                    gridAdapter = new TableListAdapter(POSActivity.this, tableModelArrayList);
                    tableGrid.setAdapter(gridAdapter);
                }
            });
            tableRow.addView(floor);
            TextView blank = new TextView(POSActivity.this);
            // Spacer views get id 0 and stay invisible. They only add room between floor tabs.
            blank.setId(0);
            blank.setVisibility(View.INVISIBLE);
            blank.setPadding(10, 10, 10, 10);
            tableRow.addView(blank);
        }
        floors.addView(tableRow);

        // Only highlights the remembered floor's tab. The match is made on the displayed tab text.
        if (!AppData.floorName.isEmpty()) {
            selectedFloor[0] = AppData.floorName;
            for (int i1 = 0; i1 < tableRow.getChildCount(); i1++) {
                TextView floor = (TextView) tableRow.getChildAt(i1);
                String floorName = floor.getText().toString();
                if (floorName.equals(selectedFloor[0])) {
                    floor.setBackgroundResource(R.drawable.selected_floor);
                    floor.setTextColor(Color.WHITE);
                    break;
                }
            }
        }

        ArrayList<TableModel> tableModelArrayList = dbHelper.getTableList(selectedFloor[0], false);
        gridAdapter = new TableListAdapter(POSActivity.this, tableModelArrayList);
        tableGrid.setAdapter(gridAdapter);

        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // gridAdapter is reassigned whenever a floor is tapped, so this lookup reads the
                // adapter currently shown. A null item leaves the dialog open.
                TableModel tableModel = gridAdapter.getItem((int) l);
                if (tableModel != null) {
                    AppData.floorName = tableModel.getFloorName();
                    AppData.tableName = tableModel.getTableName();
                    tableName.setText(String.format("%s-%s", AppData.floorName, AppData.tableName));
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers only the price groups whose AppData visibility flag is set, in a fixed order. The
     * names must match the switch cases in addToCart and updateCartItemsPrices exactly, or lines
     * get price 0. A pick sets the group, rebuilds the grid and reprices the cart.
     */
    public void showPriceOptionsAlert() {
        final ArrayList<String> priceOptionsList = new ArrayList<>();
        if (AppData.isNonAcVisible) priceOptionsList.add("DineIn (Non-AC)");
        if (AppData.isAcVisible) priceOptionsList.add("DineIn (AC)");
        if (AppData.isTakeawayVisible) priceOptionsList.add("Takeaway");
        if (AppData.isDeliveryVisible) priceOptionsList.add("Delivery");
        if (AppData.isSpecialVisible) priceOptionsList.add("Special");


        final Dialog dialog = new Dialog(POSActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.price_options_alert);
        // A transparent window background lets the layout's own shape show. The window is then
        // anchored top-right with a 50-pixel offset on each axis.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.END;
        wmlp.x = 50;   //x position
        wmlp.y = 50;   //y position

        GridView priceOptionList = dialog.findViewById(R.id.priceOptionsList);
        ArrayAdapter<String> priceOptionAdapter = new ArrayAdapter<>(POSActivity.this, R.layout.price_option_item, priceOptionsList);
        priceOptionList.setAdapter(priceOptionAdapter);

        priceOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For an ArrayAdapter the id equals the position, so this reads the tapped
                // option's name.
                selectedPriceGroup = priceOptionAdapter.getItem((int) l);
                priceOption.setText(selectedPriceGroup);
                fillProductsGrid(selectedCategory, selectedPriceGroup);
                updateCartItemsPrices();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirming plays the erase sound and resets cart, customer, table and price group. The bill
     * number stays the same, since no bill was stored.
     */
    public void showClearConfirmationAlert() {
        final Dialog dialog = new Dialog(POSActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clear_cart_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundUtils.playErase();
                clearCart();
                clearTable();
                refreshPriceOption();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The helper's callback refreshes the customer label from AppData.customerName on the main
     * thread. The position it passes is not used.
     */
    public void showQuickAddCustomerAlert() {
        AddCustomerAlertHelper addCustomerAlert = new AddCustomerAlertHelper();
        addCustomerAlert.showAlert(POSActivity.this, new SimpleCallback() {
            @Override
            public void onClick(int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customerName.setText(AppData.customerName);
                    }
                });
            }
        });
    }

    /**
     * The bill total is parsed once when the dialog opens. Confirm sums the four entered amounts
     * and accepts when the sum is at least the total. For example, with a total of 250, cash 200
     * and card 100 give 300, so the balance is 50. A shortfall shows the error text and keeps the
     * dialog open.
     */
    public void showCashReceptionAlert(String billAmount) {
        float grandTotal = MathUtils.getFloat(billAmount);

        final Dialog dialog = new Dialog(POSActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cash_reception_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        TextView billAmountText = dialog.findViewById(R.id.billAmount);
        EditText amountCash = dialog.findViewById(R.id.amountCash);
        EditText amountCard = dialog.findViewById(R.id.amountCard);
        EditText amountUPI = dialog.findViewById(R.id.amountUPI);
        EditText amountOthers = dialog.findViewById(R.id.amountOthers);

        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        Button confirmButton = dialog.findViewById(R.id.confirmButton);

        billAmountText.setText(billAmount);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cashAmount = amountCash.getText().toString().trim();
                String cardAmount = amountCard.getText().toString().trim();
                String UPIAmount = amountUPI.getText().toString().trim();
                String otherAmount = amountOthers.getText().toString().trim();
                float cash = MathUtils.getFloat(cashAmount);
                float card = MathUtils.getFloat(cardAmount);
                float upi = MathUtils.getFloat(UPIAmount);
                float others = MathUtils.getFloat(otherAmount);

                float enteredAmount = cash + card + upi + others;
                if (enteredAmount >= grandTotal) {
                    transactionModel.setAmountReceivedCash(String.valueOf(cash));
                    transactionModel.setAmountReceivedCard(String.valueOf(card));
                    transactionModel.setAmountReceivedUpi(String.valueOf(upi));
                    transactionModel.setAmountReceivedOthers(String.valueOf(others));
                    // showPaymentReceivedAlert sets the balance on the transaction before
                    // proceedToPrinting runs, so the printed data already carries it.
                    showPaymentReceivedAlert(enteredAmount, grandTotal);
                    proceedToPrinting();
                    dialog.dismiss();
                } else {
                    TextView errorText = dialog.findViewById(R.id.errorText);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Entered value lesser than bill amount");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the amount received, the bill amount and the change. The balance is amount minus bill,
     * for example 300 - 250 = 50. It is stored on the transaction as text.
     */
    public void showPaymentReceivedAlert(float amount, float billAmount) {
        final Dialog dialog = new Dialog(POSActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_confirmation_alert);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;

        TextView amountReceived = dialog.findViewById(R.id.amountReceived);
        TextView balance = dialog.findViewById(R.id.balance);
        TextView billAmountText = dialog.findViewById(R.id.billAmount);
        Button okButton = dialog.findViewById(R.id.okButton);

        float balanceAmount = amount - billAmount;


        amountReceived.setText(MathUtils.getDecimalString(amount));
        balance.setText(MathUtils.getDecimalString(balanceAmount));

        AnimUtils.alphaAnimate(balance,400,40);

        billAmountText.setText(MathUtils.getDecimalString(billAmount));

        transactionModel.setBalanceAmount(String.valueOf(balanceAmount));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hands scaleInterface to the scale junction. Readings and state changes then arrive through
     * its callbacks.
     */
    private void connectToWeighingScale() {
        scaleJunction.connect(scaleInterface);
    }

    /**
     * A recreated activity starts with a null cartAdapter field while the static cart may still
     * hold items. The list is therefore rebound to a new adapter and the totals recomputed. The
     * customer label is refreshed from AppData in either case.
     */
    @Override
    protected void onResume() {
        if (cartModelArrayList != null) {
            cartList.setLayoutManager(new LinearLayoutManager(POSActivity.this));
            cartList.setAdapter(cartAdapter = new CartAdapter(cartModelArrayList, this, cartInterface));
            setUpItemTouchHelper();
            setUpAnimationDecoratorHelper();
            updateBillValues();
        }
        customerName.setText(AppData.customerName);
        // The table label is rewritten only when a floor is set. Otherwise it keeps its current
        // text.
        if (!AppData.floorName.isEmpty()) {
            tableName.setText(String.format("%s-%s", AppData.floorName, AppData.tableName));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reapplies the fullscreen flag on every window focus change, such as when a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.i("onWindowFocusChanged", String.valueOf(hasFocus));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Makes one floor tab. The id given here is what the floor click handler compares. Underscores
     * in the title are shown as spaces, and a null title gives empty text.
     */
    public TextView getFloorTextView(int id, String floorTitle, int textColor, int textType, int bgColor) {

        TextView floorName = new TextView(POSActivity.this);
        floorName.setId(id);
        if (floorTitle != null) {
            floorName.setText(floorTitle.replace("_", " "));
        } else {
            floorName.setText("");
        }
        floorName.setTextColor(textColor);
        floorName.setPadding(20, 10, 20, 10);
        floorName.setTextSize(12);
        floorName.setTypeface(ResourcesCompat.getFont(POSActivity.this, R.font.lato_regular), textType);
        floorName.setBackgroundResource(R.drawable.floor_name_bg);
        return floorName;
    }

    /**
     * Enables swipe-left deletion on cart rows, with no drag. With undo on, a swiped row is only
     * marked pending, and such a row cannot be swiped again. Otherwise it is removed at once.
     * While a row is dragged, a red strip with a white delete icon is painted behind it.
     */
    public void setUpItemTouchHelper() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            private Drawable background;
            private Drawable xMark;
            private int xMarkMargin;
            private boolean initiated;

            // The drawables are built lazily on the first draw and cached, rather than allocated
            // on every frame.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(POSActivity.this, R.drawable.ic_delete);
                if (xMark != null) {
                    xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
                xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // items pending removal can't be swiped again
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                CartAdapter adapter = (CartAdapter) recyclerView.getAdapter();
                if (adapter != null && adapter.isUndoOn() && adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                CartAdapter adapter = (CartAdapter) cartList.getAdapter();
                if (adapter != null) {
                    boolean undoOn = adapter.isUndoOn();
                    if (undoOn) {
                        adapter.pendingRemoval(swipedPosition);
                    } else {
                        adapter.remove(swipedPosition);
                    }
                }

            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // skip view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The icon is right-aligned inside the row, inset by xMarkMargin, and vertically
                // centred on the row's height.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(cartList);
    }

    /**
     * While the item animator runs, paints red across the full width in the gap that rows are
     * closing after a removal.
     */
    public void setUpAnimationDecoratorHelper() {
        cartList.addItemDecoration(new RecyclerView.ItemDecoration() {

            // cached so that onDraw allocates nothing repeatedly
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (Objects.requireNonNull(parent.getItemAnimator()).isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = Objects.requireNonNull(parent.getLayoutManager()).getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        // Negative translationY means a row is drawn above its final place and
                        // moving down. The last such row marks the top of the gap. Positive
                        // translationY means it is moving up, and the first such row marks the
                        // bottom of the gap.
                        if (child != null && child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child != null && child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        // When rows only move down, the gap runs from their shifted bottom to
                        // their final bottom. When rows only move up, it runs from their final top
                        // to their shifted top.
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // When no row is translating, top and bottom stay 0 and the rectangle is
                    // empty.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }


}
