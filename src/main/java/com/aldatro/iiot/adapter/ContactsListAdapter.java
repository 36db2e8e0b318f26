/*
 * Binds ContactsModel items from the list passed to ArrayAdapter into contact_item rows, reusing
 * recycled row views. The ViewHolder is stored as the view's tag at inflation, so later binds skip
 * findViewById.
 */
package com.aldatro.iiot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.pos_tabv_offline.R;

import java.util.ArrayList;

/**
 * ArrayAdapter for customers and suppliers. Each row shows the name, code and mobile, and inactive
 * contacts are drawn at half opacity.
 */
public class ContactsListAdapter extends ArrayAdapter<ContactsModel> {

    // View lookup cache
    private static class ViewHolder {
        TextView contactName;
        TextView contactCode;
        TextView contactMobile;
        LinearLayout contactLayout;
    }

    public ContactsListAdapter(Context context, ArrayList<ContactsModel> data) {
        super(context, R.layout.contact_item, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsModel contactsModel = getItem(position);
        ViewHolder viewHolder;

        // Inflates only when the list offers no recycled view; otherwise the tag already holds the
        // holder made at inflation.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_item, parent, false);
            viewHolder.contactName = convertView.findViewById(R.id.contactName);
            viewHolder.contactCode = convertView.findViewById(R.id.contactCode);
            viewHolder.contactMobile = convertView.findViewById(R.id.contactMobile);
            viewHolder.contactLayout = convertView.findViewById(R.id.contactLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (contactsModel != null) {
            viewHolder.contactName.setText(contactsModel.getName());
            viewHolder.contactCode.setText(contactsModel.getCode());
            // A null mobile is written as empty text so a recycled row does not keep the previous
            // contact's number.
            viewHolder.contactMobile.setText(contactsModel.getMobile() == null ? "" : contactsModel.getMobile());
            // Case is ignored, so "ACTIVE" and "active" both draw at full opacity; a null or any
            // other status gives 0.5.
            viewHolder.contactLayout.setAlpha("Active".equalsIgnoreCase(contactsModel.getActiveStatus()) ? 1.0f : 0.5f);
        }
        return convertView;
    }
}
