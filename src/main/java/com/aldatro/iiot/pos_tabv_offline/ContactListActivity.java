/*
 * Lists customers or suppliers from the local database and lets the user search, add, edit, delete
 * or toggle the active status of an entry; the "contactType" extra picks the list, 2 for customers
 * and 4 for suppliers. onResume calls setupViews on every return, so changes made in
 * NewContactActivity show up. setupViews then rewrites the search text, which makes the
 * TextWatcher rebuild the filtered adapter. A long press stores the entry's master ID in
 * selectedContactToDelete, and the alert callbacks later read it to delete the entry or change its
 * status. When the screen is opened with "selectCustomer", a tap writes the chosen name and code
 * into AppData and closes the screen instead of opening the editor.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.ContactsListAdapter;
import com.aldatro.iiot.constants.AppData;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.helper.SimpleAlertHelper;
import com.aldatro.iiot.interfaces.SimpleAlertInterface;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

public class ContactListActivity extends AppCompatActivity {

    EditText searchContact;
    ListView contactList;
    FloatingActionButton addContactFab;
    DBHelper dbHelper;
    /**
     * 2 means customers and 4 means suppliers; with any other value no title is set, no list is
     * loaded, and delete and status changes do nothing.
     */
    int contactMode = 0;
    boolean selectCustomer = false;
    String tag = getClass().getSimpleName();

    /**
     * Full unfiltered list from the database; the search filter always reads from this list, while
     * contactsAdapter may hold only the filtered matches.
     */
    ArrayList<ContactsModel> contactsArrayList;
    ArrayAdapter<ContactsModel> contactsAdapter;

    /**
     * Master ID of the long-pressed contact, kept from the moment the alert is shown until its
     * button callback runs; it is reset to empty after a successful delete or status change.
     */
    String selectedContactToDelete = "";
    /**
     * Callbacks for the long-press alert: confirm deletes, neutral sets the status written on the
     * neutral button, and cancel does nothing. Each action is posted to the UI thread because it
     * reloads the list and shows snackbars.
     */
    SimpleAlertInterface simpleAlertInterface = new SimpleAlertInterface() {
        @Override
        public void onConfirm() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deleteContact(selectedContactToDelete);
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onNeutral(final String neutralButtonString) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The neutral button's text is itself the new status, e.g. "InActive" for an
                    // active contact, as chosen in showDeleteAlert.
                    changeContactStatus(selectedContactToDelete,neutralButtonString);
                }
            });
        }
    };
    /**
     * Static, so it is shared by every instance of this activity; onResume shows a success
     * snackbar when it is set and then clears it, so the message appears once.
     */
    static boolean isUpdated;

    SoundUtils soundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        initializeClasses();
        initializeViews();
        listeners();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
        // A missing extra gives 0, which matches neither mode.
        contactMode = getIntent().getIntExtra("contactType", 0);
        if (contactMode == 2)
            setTitle("Customers");
        else if (contactMode == 4)
            setTitle("Suppliers");
        // When true, a tap picks a customer for the caller instead of opening the editor.
        selectCustomer = getIntent().getBooleanExtra("selectCustomer", false);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        searchContact = findViewById(R.id.searchContact);
        contactList = findViewById(R.id.contactList);
        addContactFab = findViewById(R.id.addContactFab);
    }

    private void listeners() {
        addContactFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                Intent newContact = new Intent(ContactListActivity.this,NewContactActivity.class);
                newContact.putExtra("contactType",contactMode);
                startActivity(newContact);
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is looked up by the row id; if the adapter returns null, the tap is
                // ignored.
                ContactsModel contactsModel = contactsAdapter.getItem((int) id);
                if (contactsModel != null) {
                    if (selectCustomer) {
                        // The choice is passed back through the shared AppData fields, not through
                        // an activity result, and finish returns to the calling screen.
                        AppData.customerName = contactsModel.getName();
                        AppData.customerCode = contactsModel.getCode();
                        finish();
                    }
                    else
                        openAddContactPage(contactsModel);
                }
            }
        });

        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsModel contactsModel = contactsAdapter.getItem((int) id);
                if (contactsModel != null) {
                    soundUtils.playPop();
                    showDeleteAlert(contactsModel);
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        searchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first load, or in an unknown mode, there is no list to filter.
                if (contactsArrayList == null) return;
                int textLength = s.length();
                ArrayList<ContactsModel> tempArrayList = new ArrayList<>();
                //adding the matched pattern present in the string to new array list
                for(ContactsModel contacts: contactsArrayList){
                    // A name shorter than the query cannot contain it, so it is skipped before the
                    // case-insensitive substring test; e.g. the query "an" matches "Anna" and
                    // "Dan" but not "A".
                    if(textLength<=contacts.getName().length()){
                        if(contacts.getName().toLowerCase().contains(s.toString().toLowerCase()))
                            tempArrayList.add(contacts);
                    }
                }
                // A new adapter is built over the matches on each keystroke; an empty query
                // matches every name, which restores the full list.
                contactsAdapter = new ContactsListAdapter(ContactListActivity.this, tempArrayList);
                try {
                    contactList.setAdapter(contactsAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reloads the list for the current mode and shows it; this runs from onResume and after every
     * successful delete or status change.
     */
    private void setupViews() {
        if (contactMode == 2) {
            contactsArrayList = dbHelper.getCustomerList();
        }
        else if (contactMode == 4) {
            contactsArrayList = dbHelper.getSupplierList();
        }
        if (contactsArrayList != null) {
            contactsAdapter = new ContactsListAdapter(this, contactsArrayList);
            contactList.setAdapter(contactsAdapter);
            // Filters the reloaded list by the text still in the search box.
            searchContact.setText(searchContact.getText().toString());
            // Moves the cursor back to the end after the text is rewritten.
            searchContact.setSelection(searchContact.length());
        }
    }

    private void openAddContactPage(ContactsModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactModel", model);
        Intent newContact = new Intent(ContactListActivity.this,NewContactActivity.class);
        newContact.putExtras(bundle);
        newContact.putExtra("contactType", contactMode);
        startActivity(newContact);
    }

    private void showDeleteAlert(ContactsModel model) {
        // The neutral button offers the opposite of the current status: an "Active" contact, in
        // any letter case, gets "InActive", and anything else gets "Active".
        String changeStatus = "Active";
        if (model.getActiveStatus().equalsIgnoreCase("Active"))
            changeStatus = "InActive";
        selectedContactToDelete = model.getMasterID();
        new SimpleAlertHelper().showAlert(this, "Are you sure you want to delete?", "Delete", "Cancel",
                changeStatus, simpleAlertInterface, true);
        LogUtils.i(tag, changeStatus+","+model.getActiveStatus());
    }

    private void deleteContact(String masterId) {
        if (contactMode == 2) {
            // A result above zero counts as success; the stored ID is then cleared and the list
            // reloaded, otherwise an error snackbar is shown.
            if (dbHelper.deleteCustomer(masterId) > 0) {
                selectedContactToDelete = "";
                AlertUtils.showSuccessSnackBar(addContactFab, "Customer deleted successfully");
                setupViews();
            }
            else
                AlertUtils.showErrorSnackBar(addContactFab, "Unable to delete customer!");
        }
        else if (contactMode == 4) {
            if (dbHelper.deleteSupplier(masterId) > 0) {
                selectedContactToDelete = "";
                AlertUtils.showSuccessSnackBar(addContactFab, "Supplier deleted successfully");
                setupViews();
            }
            else
                AlertUtils.showErrorSnackBar(addContactFab, "Unable to delete supplier!");
        }
    }

    /**
     * Works like deleteContact, but writes the new status string instead of removing the row.
     */
    private void changeContactStatus(String masterId, String status) {
        if (contactMode == 2) {
            if (dbHelper.changeCustomerStatus(masterId,status) > 0) {
                selectedContactToDelete = "";
                AlertUtils.showSuccessSnackBar(addContactFab, "Customer details updated!");
                setupViews();
            }
            else
                AlertUtils.showErrorSnackBar(addContactFab, "Unable to update customer details!");
        }
        else if (contactMode == 4) {
            if (dbHelper.changeSupplierStatus(masterId,status) > 0) {
                selectedContactToDelete = "";
                AlertUtils.showSuccessSnackBar(addContactFab, "Supplier details updated!");
                setupViews();
            }
            else
                AlertUtils.showErrorSnackBar(addContactFab, "Unable to update supplier details!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (isUpdated) {
            if (contactMode == 2)
                AlertUtils.showSuccessSnackBar(contactList, "Customer details updated!");
            else if (contactMode == 4)
                AlertUtils.showSuccessSnackBar(contactList, "Supplier details updated!");
            isUpdated = false;
        }
        // Runs on every resume, including the first one after onCreate, which is why onCreate does
        // not load the list itself.
        setupViews();
        super.onResume();
    }
}
