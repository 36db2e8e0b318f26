/*
 * Mutable holder for one named entry with an image URL string, a text URL string and an optional
 * Drawable, all set and read through plain accessors with no checks; unlike the other models here
 * it is not Serializable.
 */
package com.aldatro.iiot.model;

import android.graphics.drawable.Drawable;

public class PRNModel {
    private String prnName;
    private String prnImageUrl;
    private String prnTextUrl;
    private Drawable drawable;

    public String getPrnName() {
        return prnName;
    }

    public void setPrnName(String prnName) {
        this.prnName = prnName;
    }

    public String getPrnImageUrl() {
        return prnImageUrl;
    }

    public void setPrnImageUrl(String prnImageUrl) {
        this.prnImageUrl = prnImageUrl;
    }

    public String getPrnTextUrl() {
        return prnTextUrl;
    }

    public void setPrnTextUrl(String prnTextUrl) {
        this.prnTextUrl = prnTextUrl;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
