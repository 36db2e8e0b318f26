package com.aldatro.iiot.helper;

import android.content.Context;

import com.aldatro.iiot.db.DBHelper;

/**
 * Prepares the database on the first run of the app: the organization row and the default tables.
 * Later runs find the flag set and leave the data alone.
 */
public class FirstLoad {

    private final String key = "isFirstLoad";
    private Context context;
    private MySharedPrefs sharedPrefs;

    public FirstLoad(Context context) {
        this.context = context;
        sharedPrefs = new MySharedPrefs(context);
    }

    public void firstLoad() {
        if (sharedPrefs.getBoolean(key, true)) {
            DBHelper dbHelper = new DBHelper(context);
            dbHelper.insertOrganization();
            dbHelper.insertDefaultTables();
            sharedPrefs.putBoolean(key, false);
            LogUtils.i("FirstLoad", "Organization and default tables created");
        }
    }
}
