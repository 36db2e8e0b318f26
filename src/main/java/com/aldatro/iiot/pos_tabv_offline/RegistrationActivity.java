/*
 * First-run setup screen: the user picks a business type, then enters an admin username and a
 * password twice, and the choices are saved to shared preferences with the password hashed. The
 * business-type step and the credentials step are two layouts on one screen, and the next button
 * hides the first and shows the second. Picking a business type updates the login icon preview.
 * Once a completed registration has cleared the "isFirstRun" flag, the activity forwards straight
 * to LoginActivity on every later launch.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.helper.MySharedPrefs;
import com.aldatro.iiot.utils.SoundUtils;
import com.aldatro.iiot.utils.StringUtils;

import java.util.Objects;

public class RegistrationActivity extends AppCompatActivity {
    Spinner businessTypeSpinner;
    EditText username, password, confirmPassword;
    Button nextButton, confirmButton;
    ImageView loginIcon;
    RelativeLayout businessTypeLayout;
    LinearLayout loginLayout;
    Animation outAnimation, inAnimation;

    ArrayAdapter<String> businessTypeAdapter;
    /**
     * Spinner entries in display order; changeLoginIconPreview matches these exact strings, so an
     * entry renamed here without updating the switch gets the default icon.
     */
    String[] businessTypes = {"Bakery", "Ice cream outlet", "Coffee shop", "Meat shop", "Restaurant", "Fruits & vegetables shop", "Super Market", "Others"};

    /**
     * Preference key for the first-run flag; a missing value reads as true, and savePreferences
     * writes false.
     */
    private final String key = "isFirstRun";
    MySharedPrefs sharedPrefs;
    SoundUtils soundUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        initializeClasses();
        initializeViews();
        listeners();
        setupViews();

        // Checked after the views are set up; when the flag is false, proceedToLogin opens the
        // login screen and finishes this one.
        if (!sharedPrefs.getBoolean(key, true)) {
            proceedToLogin();
        }
    }

    private void initializeClasses() {
        sharedPrefs = new MySharedPrefs(this);
        soundUtils = new SoundUtils(this);
    }

    private void initializeViews() {
        businessTypeSpinner = findViewById(R.id.businessTypeSpinner);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.confirmPassword);
        nextButton = findViewById(R.id.nextButton);
        confirmButton = findViewById(R.id.confirmButton);
        loginIcon = findViewById(R.id.loginIcon);

        businessTypeLayout = findViewById(R.id.businessTypeLayout);
        loginLayout = findViewById(R.id.loginLayout);
    }

    private void listeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved and no navigation happens unless validate passes; validate sets
                // the error on the field that failed.
                if (validate()) {
                    soundUtils.playClick();
                    savePreferences();
                    proceedToLogin();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundUtils.playClick();
                businessTypeLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);

                // The animations were loaded in setupViews during onCreate, so they exist before
                // any click can arrive.
                businessTypeLayout.setAnimation(outAnimation);
                loginLayout.setAnimation(inAnimation);
            }
        });

        businessTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is used as the index into businessTypeAdapter; for a plain ArrayAdapter
                // the item id equals the position. requireNonNull throws if no item is found.
                changeLoginIconPreview(Objects.requireNonNull(businessTypeAdapter.getItem((int) id)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: the username must be non-empty (its
     * length is measured without trimming), the trimmed password must have at least
     * UserProfileActivity.minPasswordLength characters, and it must equal the trimmed
     * confirmation. For example, "secret1 " and "secret1" compare equal because both are trimmed.
     */
    private boolean validate() {
        if (username.getText().toString().length() > 0) {
            if (password.getText().toString().trim().length() < UserProfileActivity.minPasswordLength) {
                password.setError("Password must contain minimum " + UserProfileActivity.minPasswordLength + " letters");
                return false;
            } else if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
                confirmPassword.setError("Please make sure your passwords match");
                return false;
            }
        } else {
            username.setError("Username can't be empty!");
            return false;
        }
        return true;
    }


    private void setupViews() {
        businessTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, businessTypes);
        businessTypeSpinner.setAdapter(businessTypeAdapter);

        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);

    }

    private void savePreferences() {
        // The business type is stored as the spinner's display string.
        sharedPrefs.putString("businessType", String.valueOf(businessTypeSpinner.getSelectedItem()));
        sharedPrefs.putString("adminUsername", username.getText().toString().trim());
        // Only a hash of the trimmed password is stored; the password as typed is not kept.
        sharedPrefs.putString("adminPassword", StringUtils.hashPassword(password.getText().toString().trim()));
        // Cleared last, so any later launch reads false and goes straight to login.
        sharedPrefs.putBoolean(key, false);
    }

    private void proceedToLogin() {
        startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));
        // Finishing removes this screen from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }


    /**
     * Maps each business type to its icon; "Others" and any unmatched string use the generic pos
     * icon.
     */
    private void changeLoginIconPreview(String businessType) {
        switch (businessType) {
            case "Ice cream outlet":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_ice_cream));
                break;
            case "Meat shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_meat_shop));
                break;
            case "Coffee shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_coffee_shop));
                break;
            case "Restaurant":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_restaurant));
                break;
            case "Fruits & vegetables shop":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fruits));
                break;
            case "Super Market":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_supermarket));
                break;
            case "Bakery":
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bakkery));
                break;
            case "Others":
            default:
                loginIcon.setImageDrawable(getResources().getDrawable(R.drawable.pos));
                break;
        }
    }

}
