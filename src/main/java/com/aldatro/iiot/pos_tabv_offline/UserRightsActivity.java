/*
 * Shows the list of users from the local database in a ListView. onCreate binds the list view and
 * enables the up arrow, then setupViews fetches the users through DBHelper.getUserList and hands
 * them to UserRightsListAdapter, which renders each row.
 */
package com.aldatro.iiot.pos_tabv_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.UserRightsListAdapter;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.model.UserRightsModel;

import java.util.ArrayList;
import java.util.Objects;

public class UserRightsActivity extends AppCompatActivity {
    ListView userList;
    UserRightsListAdapter userRightsListAdapter;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rights);
        initializeClasses();
        initializeViews();
        listeners();
        setupViews();
    }

    private void initializeClasses() {
        dbHelper = new DBHelper(this);
    }

    private void initializeViews() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("User Rights");
        userList = findViewById(R.id.userList);

    }

    private void listeners() {

    }

    private void setupViews() {
        // The list is loaded once in onCreate, so changes made elsewhere appear only when the
        // activity is recreated.
        ArrayList<UserRightsModel> userRightsModels = dbHelper.getUserList();
        userRightsListAdapter = new UserRightsListAdapter(this, userRightsModels);
        userList.setAdapter(userRightsListAdapter);
    }

    public void saveUserRights() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the action-bar up arrow behave like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
