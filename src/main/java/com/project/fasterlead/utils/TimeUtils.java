package com.project.fasterlead.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" date strings for display.
 */
public class TimeUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A date split for display: date as "dd/MM/yyyy", time as "HH:mm".
     */
    public static class DateTime {
        public String date;
        public String time;
    }

    /**
     * "2024-03-05 14:07:00" gives "05/03/2024 14:07". Text that does not parse is returned as it
     * is ("" for null).
     */
    public static String convertTimeNotification(String serverTime) {
        Date date = parse(serverTime);
        if (date == null)
            return serverTime == null ? "" : serverTime;
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(date);
    }

    /**
     * "2024-03-05 14:07:00" gives date "05/03/2024" and time "14:07". Text that does not parse
     * gives the text as date and an empty time.
     */
    public static DateTime parseTimes(String serverTime) {
        DateTime dateTime = new DateTime();
        Date date = parse(serverTime);
        if (date == null) {
            dateTime.date = serverTime == null ? "" : serverTime;
            dateTime.time = "";
        } else {
            dateTime.date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
            dateTime.time = new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        return dateTime;
    }

    private static Date parse(String serverTime) {
        if (serverTime == null)
            return null;
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(serverTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
