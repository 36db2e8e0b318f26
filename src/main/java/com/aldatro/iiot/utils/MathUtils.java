package com.aldatro.iiot.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number parsing and money arithmetic. Parsing never throws: text that is not a number gives 0.
 */
public class MathUtils {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    public static float getFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the first number inside text such as a scale reading, e.g. "ST,GS,  1.250 kg" gives
     * 1.25. Text without a number gives 0.
     */
    public static float getFloatMust(String value) {
        if (value == null) return 0;
        Matcher matcher = NUMBER.matcher(value);
        if (matcher.find()) {
            return Float.parseFloat(matcher.group());
        }
        return 0;
    }

    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(float value) {
        return (int) value;
    }

    public static String getDecimalString(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getStringWithRupees(float value) {
        return "\u20B9 " + getDecimalString(value);
    }

    public static String addLeadingZero(int value, int width) {
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    public static float round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    // 200 less 10 percent gives 180.
    public static float removePercentage(float value, float percentage) {
        return value - getPercentageValue(value, percentage);
    }

    // 10 percent of 200 gives 20.
    public static float getPercentageValue(float value, float percentage) {
        return value * percentage / 100;
    }

    // 50 of 200 gives 25 percent; a total of 0 gives 0.
    public static float getPercentage(float part, float total) {
        if (total == 0) return 0;
        return part / total * 100;
    }

    // 100 with 5 percent tax gives 105.
    public static float getTaxInclusivePrice(float value, float taxPercentage) {
        return value * (1 + taxPercentage / 100);
    }

    // 105 with 5 percent tax included gives 100.
    public static float getTaxExclusivePrice(float value, float taxPercentage) {
        return value / (1 + taxPercentage / 100);
    }
}
