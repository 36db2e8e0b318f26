/*
 * Holds one lazily created VolleyHelper and, inside it, one RequestQueue. getInstance is
 * synchronized and keeps only the application context, so the Activity passed in is not retained.
 * The queue is built on the first call to getRequestQueue or addToRequestQueue.
 */
package com.aldatro.iiot.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole app.
 */
public class VolleyHelper {

    private static VolleyHelper instance;
    private RequestQueue requestQueue;
    private Context context;

    private VolleyHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
