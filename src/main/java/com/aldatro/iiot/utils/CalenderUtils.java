package com.aldatro.iiot.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the two forms the app uses: year first ("yyyy-MM-dd", stored in the database and
 * compared with BETWEEN) and day first ("dd-MM-yyyy", shown and printed), each with or without
 * " HH:mm:ss".
 */
public class CalenderUtils {

    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String DB_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SHOW_DATE = "dd-MM-yyyy";
    private static final String SHOW_DATE_TIME = "dd-MM-yyyy HH:mm:ss";

    // Now, in the database form.
    public static String getCurrentDate() {
        return getCurrentDate(DB_DATE_TIME);
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Text that does not match fromPattern is returned unchanged.
     */
    public static String convertDateFormat(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(parse(value, fromPattern));
        } catch (ParseException e) {
            return value;
        }
    }

    // "2024-03-09" gives "09-03-2024"; "2024-03-09 14:05:00" gives "09-03-2024 14:05:00".
    public static String getDateMonthYear(String value) {
        if (value.length() > 10) return convertDateFormat(value, DB_DATE_TIME, SHOW_DATE_TIME);
        return convertDateFormat(value, DB_DATE, SHOW_DATE);
    }

    // "09-03-2024" gives "2024-03-09".
    public static String getYearMonthDate(String value) {
        return convertDateFormat(value, SHOW_DATE, DB_DATE);
    }

    // "09-03-2024 14:05:00" gives "2024-03-09 14:05:00".
    public static String getYearMonthDateWithTime(String value) {
        return convertDateFormat(value, SHOW_DATE_TIME, DB_DATE_TIME);
    }

    // "2024-03-09 14:05:00" gives "09-03-2024 14:05:00".
    public static String getDateMonthYearWithTime(String value) {
        return convertDateFormat(value, DB_DATE_TIME, SHOW_DATE_TIME);
    }

    /**
     * Adds days (negative to go back) to a database date, with or without time, and returns it
     * in the same form.
     */
    public static String addDay(String value, int days) {
        String pattern = value.length() > 10 ? DB_DATE_TIME : DB_DATE;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse(value, pattern));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
        } catch (ParseException e) {
            return value;
        }
    }

    private static Date parse(String value, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format.parse(value);
    }
}
