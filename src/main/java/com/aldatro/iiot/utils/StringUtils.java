package com.aldatro.iiot.utils;

import android.util.Patterns;

public class StringUtils {

    // Empty text becomes null, so a bill without a customer stores no customer code.
    public static String getNull(String value) {
        if (value == null || value.isEmpty()) return null;
        return value;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
