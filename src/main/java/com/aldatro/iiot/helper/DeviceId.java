/*
 * Identifies the device to the rest of the app: id returns the ANDROID_ID setting, and
 * getDeviceInfo packs the build's maker, model and OS fields into a JSON object.
 */
package com.aldatro.iiot.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceId {

    public static String id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static JSONObject getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("Manufacturer", Build.MANUFACTURER);
            deviceInfo.put("Brand", Build.BRAND);
            deviceInfo.put("Model", Build.MODEL);
            deviceInfo.put("Device", Build.DEVICE);
            deviceInfo.put("Product", Build.PRODUCT);
            deviceInfo.put("Hardware", Build.HARDWARE);
            deviceInfo.put("Android_Version", Build.VERSION.RELEASE);
            // SDK is stored as a number, the others as strings; a null Build field leaves its key
            // out, since JSONObject.put with null removes the mapping.
            deviceInfo.put("SDK", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return deviceInfo;
    }
}
