// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

/**
 * Only named as a type; no chart is drawn here.
 */
public abstract class BarLineChartBase<T> {
}
