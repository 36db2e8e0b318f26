/*
 * Shows cart lines in a RecyclerView and lets the cashier change a line's quantity on a digit
 * keypad or swipe it away with a timed undo. pendingRemoval(position) adds the line to
 * itemsPendingRemoval, rebinds it as a red Undo row and posts a runnable on the handler that calls
 * remove when it fires. itemsPendingRemoval and pendingRunnables are kept in step: Undo and remove
 * both drop the line from each and cancel its runnable, so a cancelled removal does not fire
 * later. The adapter edits the given list and its models in place and calls onCartChange after
 * each removal or quantity change.
 */
package com.aldatro.iiot.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.interfaces.CartInterface;
import com.aldatro.iiot.model.CartModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.aldatro.iiot.utils.MathUtils;
import com.aldatro.iiot.utils.SoundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * RecyclerView adapter over the cart list it is given (POSActivity's static list), one row per
 * line with name, quantity, unit price and total. Tapping the quantity opens the change-quantity
 * keypad. A swiped row is first marked for removal and shows Undo; unless undone it is removed
 * after PENDING_REMOVAL_TIMEOUT. Every change is reported to cartInterface.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Delay in milliseconds that handler.postDelayed waits before the posted runnable removes a
     * marked line.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3 sec
    /**
     * Returned as is by isUndoOn.
     */
    private static final boolean UNDO_ON = true;

    private final ArrayList<CartModel> cartModelArrayList;
    private final Context context;
    private final CartInterface cartInterface;
    private final SoundUtils soundUtils;
    /**
     * Lines currently drawn as red Undo rows; matched with contains and remove, which go by
     * CartModel.equals.
     */
    private final ArrayList<CartModel> itemsPendingRemoval = new ArrayList<>();
    /**
     * Maps each marked line to the runnable posted for it, so Undo or an early remove can cancel
     * exactly that callback with removeCallbacks.
     */
    private final HashMap<CartModel, Runnable> pendingRunnables = new HashMap<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so
     * delayed removals run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps a reference to the caller's list, not a copy, so every removal here also changes the
     * caller's cart.
     */
    public CartAdapter(ArrayList<CartModel> cartModelArrayList, Context context, CartInterface cartInterface) {
        this.cartModelArrayList = cartModelArrayList;
        this.context = context;
        this.cartInterface = cartInterface;
        this.soundUtils = new SoundUtils(context);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cart_item, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        final CartModel cartModel = cartModelArrayList.get(position);

        // Both branches set background, visibility and listeners, because a recycled holder may
        // still carry the other state's settings.
        if (itemsPendingRemoval.contains(cartModel)) {
            // Marked row: red with only the Undo button.
            holder.itemView.setBackgroundColor(Color.RED);
            holder.details.setVisibility(View.INVISIBLE);
            holder.undoButton.setVisibility(View.VISIBLE);
            // Undo cancels the timed removal, forgets the mark and rebinds the line, which redraws
            // it as a normal row.
            holder.undoButton.setOnClickListener(v -> {
                Runnable pendingRemovalRunnable = pendingRunnables.remove(cartModel);
                if (pendingRemovalRunnable != null) {
                    handler.removeCallbacks(pendingRemovalRunnable);
                }
                itemsPendingRemoval.remove(cartModel);
                // Uses indexOf rather than the bound position, since lines above may have been
                // removed while this row was marked.
                notifyItemChanged(cartModelArrayList.indexOf(cartModel));
            });
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.details.setVisibility(View.VISIBLE);
            holder.undoButton.setVisibility(View.GONE);
            // Clears the Undo listener so a recycled row cannot act on a line it no longer shows.
            holder.undoButton.setOnClickListener(null);
            holder.productName.setText(cartModel.getProductName());
            holder.quantity.setText(getQuantityString(cartModel.getQuantity()));
            holder.unitPrice.setText(MathUtils.getDecimalString(cartModel.getUnitPrice()));
            holder.totalPrice.setText(MathUtils.getDecimalString(cartModel.getTotalPrice()));
            holder.quantity.setOnClickListener(v -> {
                soundUtils.playPop();
                showChangeQuantityAlert(cartModel);
            });
        }
    }

    @Override
    public int getItemCount() {
        return cartModelArrayList.size();
    }

    public boolean isUndoOn() {
        return UNDO_ON;
    }

    /**
     * The position must lie within the list; ArrayList.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public boolean isPendingRemoval(int position) {
        return itemsPendingRemoval.contains(cartModelArrayList.get(position));
    }

    /**
     * Marks the row and removes it after the timeout, unless Undo is pressed first.
     */
    public void pendingRemoval(int position) {
        final CartModel cartModel = cartModelArrayList.get(position);
        // A second swipe on an already marked line does nothing, so this method posts at most one
        // runnable per line.
        if (!itemsPendingRemoval.contains(cartModel)) {
            itemsPendingRemoval.add(cartModel);
            notifyItemChanged(position);
            Runnable pendingRemovalRunnable = () -> {
                // The line may have moved, or the cart been cleared, in the meantime.
                int currentPosition = cartModelArrayList.indexOf(cartModel);
                if (currentPosition >= 0) {
                    remove(currentPosition);
                }
            };
            handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(cartModel, pendingRemovalRunnable);
        }
    }

    /**
     * Removes the line at once and is also what the timed runnable calls, so both paths share the
     * same cleanup: the mark is dropped and any pending runnable cancelled before the line leaves
     * the list.
     */
    public void remove(int position) {
        CartModel cartModel = cartModelArrayList.get(position);
        itemsPendingRemoval.remove(cartModel);
        Runnable pendingRemovalRunnable = pendingRunnables.remove(cartModel);
        if (pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        soundUtils.playErase();
        // The list shrinks before notifyItemRemoved so the RecyclerView sees the new size when it
        // reacts.
        cartModelArrayList.remove(position);
        notifyItemRemoved(position);
        cartInterface.onCartChange();
    }

    /**
     * Whole quantities show without decimals, weighed ones with up to three.
     */
    private String getQuantityString(float quantity) {
        // A whole value passes the cast test: 2.0f equals (int) 2 and prints as "2" rather than
        // "2.0"; anything with a fraction goes to MathUtils.round with three places.
        if (quantity == (int) quantity) {
            return String.valueOf((int) quantity);
        }
        return String.valueOf(MathUtils.round(quantity, 3));
    }

    /**
     * change_quantity_alert1 keypad: the typed value replaces the line's quantity. Values above
     * 10000 and exactly 0 are refused with an error on the field, as in the search dialog.
     */
    private void showChangeQuantityAlert(CartModel cartModel) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_quantity_alert1);
        // Width comes from the quantity_dialog_width dimension; requireNonNull fails at once if
        // the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) context.getResources().getDimension(R.dimen.quantity_dialog_width), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title = dialog.findViewById(R.id.title);
        title.setText("Change Quantity");
        TextView productName = dialog.findViewById(R.id.productName);
        TextView oldQuantity = dialog.findViewById(R.id.oldQuantity);
        TextView quantity = dialog.findViewById(R.id.quantity);
        quantity.setHint("Enter Quantity");
        Button confirmButton = dialog.findViewById(R.id.confirmButton);
        Button cancelButton = dialog.findViewById(R.id.cancelButton);

        productName.setText(cartModel.getProductName());
        oldQuantity.setText("Current quantity: " + getQuantityString(cartModel.getQuantity()));

        // The array index is the digit each button types, so the order zero to nine matters:
        // digitIds[3] appends "3".
        int[] digitIds = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (int digit = 0; digit < digitIds.length; digit++) {
            // A new final string per iteration, so each lambda captures its own digit.
            final String value = String.valueOf(digit);
            dialog.findViewById(digitIds[digit]).setOnClickListener(v -> {
                soundUtils.playGlassClick();
                quantity.append(value);
            });
        }
        dialog.findViewById(R.id.dot).setOnClickListener(v -> {
            // Only one decimal point is allowed; a second press is ignored, without the click
            // sound.
            if (!quantity.getText().toString().contains(".")) {
                quantity.append(".");
                soundUtils.playGlassClick();
            }
        });
        dialog.findViewById(R.id.backspace).setOnClickListener(v -> {
            soundUtils.playClick();
            // Trims before cutting the last character, so trailing spaces are never what gets
            // deleted; an empty field is left alone.
            String qty = quantity.getText().toString().trim();
            if (!qty.isEmpty()) {
                quantity.setText(qty.substring(0, qty.length() - 1));
            }
        });
        dialog.findViewById(R.id.clear).setOnClickListener(v -> {
            quantity.setText("");
            soundUtils.playErase();
        });

        confirmButton.setOnClickListener(v -> {
            String value = quantity.getText().toString().trim();
            // An empty field makes Confirm do nothing and keeps the dialog open.
            if (!value.isEmpty()) {
                float newQuantity = MathUtils.getFloat(value);
                // The keypad has no minus key, so the limits are 10000 inclusive at the top and
                // exactly 0 refused at the bottom: 10000 is accepted, 10000.5 shows the error.
                if (newQuantity > 10000) {
                    quantity.setError("Consider choosing lesser quantity!");
                } else if (newQuantity == 0) {
                    quantity.setError("Quantity should be greater than zero");
                } else {
                    // Changes the model in place; the row is then rebound to show the new quantity
                    // and whatever getTotalPrice returns, and onCartChange lets the owner
                    // recompute the cart.
                    cartModel.setQuantity(newQuantity);
                    notifyItemChanged(cartModelArrayList.indexOf(cartModel));
                    cartInterface.onCartChange();
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Caches a row's views once per inflate; details is the group hidden while the row shows Undo.
     */
    static class CartViewHolder extends RecyclerView.ViewHolder {
        private final View details;
        private final TextView productName;
        private final TextView quantity;
        private final TextView unitPrice;
        private final TextView totalPrice;
        private final Button undoButton;

        public CartViewHolder(View itemView) {
            super(itemView);
            details = itemView.findViewById(R.id.cartItemDetails);
            productName = itemView.findViewById(R.id.productName);
            quantity = itemView.findViewById(R.id.quantity);
            unitPrice = itemView.findViewById(R.id.unitPrice);
            totalPrice = itemView.findViewById(R.id.totalPrice);
            undoButton = itemView.findViewById(R.id.undoButton);
        }
    }
}
