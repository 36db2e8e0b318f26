/*
 * Form screen that creates or edits one customer or supplier row through DBHelper.
 * initializeClasses reads the contact type and the optional model from the intent, and every later
 * step branches on those two values: initializeViews picks the title, setupViews either fetches
 * the next code or copies the model into the fields, and saveContact picks one of four insert or
 * update calls. Validation runs first and blocks saving. On success the list screen's static
 * isUpdated flag is set and the activity finishes; otherwise a warning sound and snackbar are
 * shown and the form stays open.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.ContactsModel;
import com.aldatro.iiot.utils.AlertUtils;
import com.aldatro.iiot.utils.SoundUtils;
import com.aldatro.iiot.utils.StringUtils;

import java.util.Objects;

/**
 * Adds a customer ("contactType" 2) or a supplier ("contactType" 4), or edits the one passed as
 * the Bundle extra "contactModel". Mobile is unique among contacts, so an empty one is stored as
 * null.
 */
public class NewContactActivity extends AppCompatActivity {
    TextView contactCode;
    EditText contactName, mobile, landlineNumber, email, contactPerson, gstNumber, currencyCode, website,
            address1, address2, location, cityDistrict, state, stateCode, pincode, country, remarks;
    Button saveContactButton;

    DBHelper dbHelper;
    SoundUtils soundUtils;
    /**
     * 0 when the intent carries no "contactType"; the title then reads as a customer and
     * saveContact matches none of its branches.
     */
    int contactType = 0;
    /**
     * Null means a new contact; non-null switches every step to edit mode and supplies the
     * masterID the update calls use.
     */
    ContactsModel contactsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contact);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
        soundUtils = new SoundUtils(this);
        // Read in initializeClasses because initializeViews needs both the type and the model to
        // build the title.
        contactType = getIntent().getIntExtra("contactType", 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present but no "contactModel" key, getSerializable returns null, so a
            // caller passing only the type still gets a new contact.
            contactsModel = (ContactsModel) bundle.getSerializable("contactModel");
        }
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        String contact = contactType == 4 ? "Supplier" : "Customer";
        setTitle(contactsModel == null ? "New " + contact : "Edit " + contact);
        contactCode = findViewById(R.id.contactCode);
        contactName = findViewById(R.id.contactName);
        mobile = findViewById(R.id.mobile);
        landlineNumber = findViewById(R.id.landlineNumber);
        email = findViewById(R.id.email);
        contactPerson = findViewById(R.id.contactPerson);
        gstNumber = findViewById(R.id.gstNumber);
        currencyCode = findViewById(R.id.currencyCode);
        website = findViewById(R.id.website);
        address1 = findViewById(R.id.address1);
        address2 = findViewById(R.id.address2);
        location = findViewById(R.id.location);
        cityDistrict = findViewById(R.id.cityDistrict);
        state = findViewById(R.id.state);
        stateCode = findViewById(R.id.stateCode);
        pincode = findViewById(R.id.pincode);
        country = findViewById(R.id.country);
        remarks = findViewById(R.id.remarks);
        saveContactButton = findViewById(R.id.saveContactButton);
    }

    private void listeners() {
        saveContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                saveContact();
            }
        });
    }

    private void setupViews() {
        if (contactsModel == null) {
            // A new contact's code comes from the database's next code for its type and is saved
            // as shown.
            contactCode.setText(contactType == 4 ? dbHelper.getNextSupplierCode() : dbHelper.getNextCustomerCode());
            return;
        }
        // Edit mode copies every stored field back into the form; the code is shown but never
        // passed to the update calls, so it cannot change.
        contactCode.setText(contactsModel.getCode());
        contactName.setText(contactsModel.getName());
        mobile.setText(contactsModel.getMobile());
        landlineNumber.setText(contactsModel.getLandlineNumber());
        email.setText(contactsModel.getEmail());
        contactPerson.setText(contactsModel.getContactPerson());
        gstNumber.setText(contactsModel.getGstNumber());
        currencyCode.setText(contactsModel.getCurrencyCode());
        website.setText(contactsModel.getWebsite());
        address1.setText(contactsModel.getAddress1());
        address2.setText(contactsModel.getAddress2());
        location.setText(contactsModel.getLocation());
        cityDistrict.setText(contactsModel.getCityDistrict());
        state.setText(contactsModel.getState());
        stateCode.setText(contactsModel.getStateCode());
        pincode.setText(contactsModel.getPincode());
        country.setText(contactsModel.getCountry());
        remarks.setText(contactsModel.getRemarks());
    }

    private String getText(EditText editText) {
        // Trimmed, so input of only spaces counts as empty in validation and text is saved without
        // surrounding spaces.
        return editText.getText().toString().trim();
    }

    private boolean isValid() {
        // Both checks run even when the first fails, so every bad field shows its error at once;
        // email is optional and only non-empty text is checked.
        boolean valid = true;
        if (getText(contactName).isEmpty()) {
            contactName.setError("Enter name");
            valid = false;
        }
        if (!getText(email).isEmpty() && !StringUtils.isValidEmail(getText(email))) {
            email.setError("Enter a valid email");
            valid = false;
        }
        return valid;
    }

    private void saveContact() {
        if (!isValid()) {
            soundUtils.playWarning();
            return;
        }
        // An empty mobile goes in as null because SQL UNIQUE treats NULLs as distinct, so many
        // contacts can have no mobile.
        String mobileNumber = StringUtils.getNull(getText(mobile));
        // Stays 0 when contactType is neither 2 nor 4, which sends the save to the failure path
        // below.
        long result = 0;
        // Insert stores the displayed code; the update calls key on the model's masterID instead.
        if (contactType == 2 && contactsModel == null) {
            result = dbHelper.insertCustomer(contactCode.getText().toString(), getText(contactName), getText(gstNumber),
                    getText(landlineNumber), getText(currencyCode), getText(website), getText(remarks), getText(contactPerson),
                    mobileNumber, getText(email), getText(address1), getText(address2), getText(location), getText(cityDistrict),
                    getText(state), getText(stateCode), getText(pincode), getText(country));
        } else if (contactType == 2) {
            result = dbHelper.updateCustomer(contactsModel.getMasterID(), getText(contactName), getText(gstNumber),
                    getText(landlineNumber), getText(currencyCode), getText(website), getText(remarks), getText(contactPerson),
                    mobileNumber, getText(email), getText(address1), getText(address2), getText(location), getText(cityDistrict),
                    getText(state), getText(stateCode), getText(pincode), getText(country));
        } else if (contactType == 4 && contactsModel == null) {
            result = dbHelper.insertSupplier(contactCode.getText().toString(), getText(contactName), getText(gstNumber),
                    getText(landlineNumber), getText(currencyCode), getText(website), getText(remarks), getText(contactPerson),
                    mobileNumber, getText(email), getText(address1), getText(address2), getText(location), getText(cityDistrict),
                    getText(state), getText(stateCode), getText(pincode), getText(country));
        } else if (contactType == 4) {
            result = dbHelper.updateSupplier(contactsModel.getMasterID(), getText(contactName), getText(gstNumber),
                    getText(landlineNumber), getText(currencyCode), getText(website), getText(remarks), getText(contactPerson),
                    mobileNumber, getText(email), getText(address1), getText(address2), getText(location), getText(cityDistrict),
                    getText(state), getText(stateCode), getText(pincode), getText(country));
        }

        // Only a positive result counts as saved; 0 or a negative value keeps the screen open with
        // the warning.
        if (result > 0) {
            // The flag is raised only after a successful save, before the screen closes.
            ContactListActivity.isUpdated = true;
            finish();
        } else {
            // Mobile is UNIQUE, so a number already in use is the usual cause.
            soundUtils.playWarning();
            AlertUtils.showErrorSnackBar(saveContactButton, "Unable to save. Mobile number may already exist!");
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
