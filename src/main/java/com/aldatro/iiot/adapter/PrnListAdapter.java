/*
 * Shows label formats in a RecyclerView with a name and a sample picture. setPrnList takes a new
 * list, redraws all rows and queues one Volley ImageRequest per format; each response stores a
 * BitmapDrawable on its model and refreshes that row, so onBindViewHolder only reads what the
 * download left there. Taps pass the bound PRNModel to the ListItemClickListener.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.http.VolleyHelper;
import com.aldatro.iiot.interfaces.ListItemClickListener;
import com.aldatro.iiot.model.PRNModel;
import com.aldatro.iiot.pos_tabv_offline.R;
import com.android.volley.toolbox.ImageRequest;

import java.util.List;

/**
 * RecyclerView adapter for the label formats. Each format's sample image is loaded from its
 * prnImageUrl and kept in the model as its drawable, so the screen can save it when the format is
 * chosen. A tap hands the format to the click listener.
 */
public class PrnListAdapter extends RecyclerView.Adapter<PrnListAdapter.PrnViewHolder> {
    private final LayoutInflater layoutInflater;
    private final Context context;
    private final ListItemClickListener<PRNModel> listener;
    /**
     * Null until setPrnList is called; getItemCount treats that as an empty list.
     */
    private List<PRNModel> prnList;

    public PrnListAdapter(Context context, ListItemClickListener<PRNModel> clickListener) {
        this.context = context;
        this.listener = clickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public PrnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrnViewHolder(layoutInflater.inflate(R.layout.prn_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PrnViewHolder holder, int position) {
        PRNModel prnModel = prnList.get(position);
        holder.prnName.setText(prnModel.getPrnName());
        // Shows whatever drawable loadImage has stored so far; the row is rebound when its
        // download finishes.
        holder.prnImage.setImageDrawable(prnModel.getDrawable());
        holder.itemView.setOnClickListener(view -> listener.onClick(prnModel));
    }

    @Override
    public int getItemCount() {
        return prnList != null ? prnList.size() : 0;
    }

    /**
     * Keeps the caller's list by reference, not a copy.
     */
    public void setPrnList(List<PRNModel> prnList) {
        this.prnList = prnList;
        // Redraws first so the names appear at once; each picture follows as its request
        // completes.
        notifyDataSetChanged();
        for (int i = 0; i < prnList.size(); i++) {
            // The index captured here is the row refreshed when this format's image arrives.
            loadImage(prnList.get(i), i);
        }
    }

    // A failed download leaves the format without a drawable.
    private void loadImage(PRNModel prnModel, int position) {
        // Width and height 0 ask Volley for the image without resizing; ARGB_8888 keeps full
        // colour.
        ImageRequest request = new ImageRequest(prnModel.getPrnImageUrl(), (Bitmap bitmap) -> {
            prnModel.setDrawable(new BitmapDrawable(context.getResources(), bitmap));
            notifyItemChanged(position);
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888,
                error -> LogUtils.e(error.fillInStackTrace()));
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    static class PrnViewHolder extends RecyclerView.ViewHolder {
        private final TextView prnName;
        private final ImageView prnImage;

        PrnViewHolder(View itemView) {
            super(itemView);
            prnName = itemView.findViewById(R.id.prnName);
            prnImage = itemView.findViewById(R.id.prnImage);
        }
    }
}
