/*
 * Formats, parses and shifts dates in the default time zone, making a new SimpleDateFormat per
 * call so concurrent callers share no formatter.
 */
package com.lenovo.lps.hds.shared.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text doesn't parse.
     */
    public static Date switchStringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addDay2Date(int days, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Months and years roll over: one day added to a month's last day gives the next month's
        // first.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
