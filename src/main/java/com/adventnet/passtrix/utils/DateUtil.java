/*
 * Static helpers that format the current date, or a date shifted by a number of days, with
 * SimpleDateFormat, using "MMM d, yyyy" when no pattern is given.
 */
package com.adventnet.passtrix.utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String getCurrentTime(String format) {
        if (format == null || format.isEmpty()) {
            format = "MMM d, yyyy";
        }
        // A new formatter per call means callers on different threads never share one
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(Calendar.getInstance().getTime());
    }
    
    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    
    public static String getDateFromToday(int days, String format) {
        if (format == null || format.isEmpty()) {
            format = "MMM d, yyyy";
        }
        
        Date targetDate = addDaysToCurrentDate(days);
        return formatDate(targetDate, format);
    }
    
    public static Date addDaysToCurrentDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over months and years, and negative days go back: five days
        // after December 30 is January 4.
        calendar.add(Calendar.DAY_OF_YEAR, days); 
        return calendar.getTime();
    }
    private static String formatDate(Timestamp timestamp, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(timestamp);
     }   
}
