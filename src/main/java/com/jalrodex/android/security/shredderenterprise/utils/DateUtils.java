/*
 * Builds day/month/year strings, with optional 12-hour time and an AM/PM suffix, from a Calendar
 * in the default timezone. The "Today" variants apply the same layout to the current moment. Every
 * field except the year is zero-padded to two digits by hand.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String DATE_DELIMITER = "/";
    public static final String TIME_DELIMITER = ":";

    public DateUtils() {

    }

    public String formatedDate(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar.MONTH counts from zero, so 1 is added: month index 2 with day 5 becomes
        // "05/03/" followed by the year.
        String dayOfMonth = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // Single-digit values get a leading zero. The year is never padded.
        if (dayOfMonth.length() < 2) {
            dayOfMonth = "0" + dayOfMonth;
        }

        if (month.length() < 2) {
            month = "0" + month;
        }

        // The layout is dd/MM/yyyy.
        return dayOfMonth + DATE_DELIMITER + month + DATE_DELIMITER + year;
    }


    public String formatedDateTime(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String dayOfMonth = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // HOUR runs from 0 to 11, so 0, at midnight or noon, is shown as 12. For example, 13:05:09
        // becomes "01:05:09 PM".
        String hour = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));
        String ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        if (dayOfMonth.length() < 2) {
            dayOfMonth = "0" + dayOfMonth;
        }

        if (month.length() < 2) {
            month = "0" + month;
        }

        if (hour.length() < 2) {
            hour = "0" + hour;
        }

        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        if (second.length() < 2) {
            second = "0" + second;
        }

        // The layout is dd/MM/yyyy hh:mm:ss followed by AM or PM.
        return dayOfMonth + DATE_DELIMITER + month + DATE_DELIMITER + year + " " + hour + TIME_DELIMITER + minute + TIME_DELIMITER + second + " " + ampm;
    }

    /**
     * Produces the same output as formatedDateTime(new Date()).
     */
    public String formatedDateTimeToday() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        String dayOfMonth = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String hour = String.valueOf(calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));
        String ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        if (dayOfMonth.length() < 2) {
            dayOfMonth = "0" + dayOfMonth;
        }

        if (month.length() < 2) {
            month = "0" + month;
        }

        if (hour.length() < 2) {
            hour = "0" + hour;
        }

        if (minute.length() < 2) {
            minute = "0" + minute;
        }

        if (second.length() < 2) {
            second = "0" + second;
        }

        return dayOfMonth + DATE_DELIMITER + month + DATE_DELIMITER + year + " " + hour + TIME_DELIMITER + minute + TIME_DELIMITER + second + " " + ampm;
    }

    /**
     * Produces the same output as formatedDate(new Date()).
     */
    public String formatedDateToday() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        String dayOfMonth = String.valueOf(calendar.get(Calendar.DATE));
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        if (dayOfMonth.length() < 2) {
            dayOfMonth = "0" + dayOfMonth;
        }

        if (month.length() < 2) {
            month = "0" + month;
        }

        return dayOfMonth + DATE_DELIMITER + month + DATE_DELIMITER + year;
    }
}
