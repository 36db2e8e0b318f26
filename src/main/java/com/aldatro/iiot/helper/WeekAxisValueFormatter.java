/*
 * Chart axis formatter that turns an axis value into a weekday label from AppData.weekDays,
 * treating the value as a 1-based index. The private helpers do calendar arithmetic on 0-based
 * months and running day counts. They take the year for a day count from fixed ranges that start
 * at 2016.
 */
package com.aldatro.iiot.helper;

import com.aldatro.iiot.constants.AppData;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class WeekAxisValueFormatter extends ValueFormatter
{
    private final BarLineChartBase<?> chart;
    private final String[] mMonths = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep","Oct", "Nov", "Dec" };

    public WeekAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {
        // The cast truncates, so 3.0 and 3.9 both map to weekDays index 2.
        int days = (int) (value) ;
        try {
            return AppData.weekDays.get(days - 1);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    private String getMonth(int month) {
        return mMonths[month];
    }

    private int getDaysForMonth(int month, int year) {
        // month is 0-based
        if (month == 1) {
            boolean is29Feb = false;
            // Before 1582, every fourth year is a leap year, with years below 1 shifted by one.
            // After 1582, the Gregorian rule applies, so 1900 gives 28 and 2000 gives 29. 1582
            // itself gets 28.
            if (year < 1582)
                is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;
            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
            return is29Feb ? 29 : 28;
        }
        // April, June, September and November in 0-based form.
        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    private int determineMonth(int dayOfYear) {
        int month = -1;
        int days = 0;

        // Adds month lengths until the total reaches dayOfYear, so 31 stays in month 0 and 32
        // moves to month 1; input of zero or less returns 0.
        while (days < dayOfYear) {
            month = month + 1;

            if (month >= 12)
                month = 0;

            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }
        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int days, int month) {
        int count = 0;
        int daysForMonths = 0;

        while (count < month) {

            int year = determineYear(daysForMonths);
            // Subtracts the lengths of the earlier months: days 45 with month 1 gives 45 - 31 =
            // 14.
            daysForMonths += getDaysForMonth(count % 12, year);
            count++;
        }
        return days - daysForMonths;
    }

    private int determineYear(int days) {

        // Fixed ranges map a day count to 2016 through 2020; any count above 1458 gives 2020.
        if (days <= 366)
            return 2016;
        else if (days <= 730)
            return 2017;
        else if (days <= 1094)
            return 2018;
        else if (days <= 1458)
            return 2019;
        else
            return 2020;
    }
}
