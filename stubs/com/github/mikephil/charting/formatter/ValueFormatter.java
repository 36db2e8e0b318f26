// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.formatter;

/**
 * Turns a chart value into its label; subclasses choose the text.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
