// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * One bar: its place on the x axis and its height.
 */
public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
