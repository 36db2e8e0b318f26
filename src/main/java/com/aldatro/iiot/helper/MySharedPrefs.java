/*
 * Wraps the app's default SharedPreferences so callers need only a Context and a key. Writes use
 * apply, which updates the in-memory values at once and saves them to disk in the background, so a
 * get straight after a put already sees the new value.
 */
package com.aldatro.iiot.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences. A missing text reads as null and a missing flag as false.
 */
public class MySharedPrefs {

    private SharedPreferences sharedPreferences;

    public MySharedPrefs(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        // Passing null makes an absent key read as null, so callers must handle null text.
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
