package com.jaltetix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils {

    /** The server's modify_date, e.g. "2019-03-14 10:20:00" (the time part may be missing). */
    private static final String SERVER_DATE = "yyyy-MM-dd";
    private static final String FEATURED_DATE = "MMMM d, yyyy";

    private DateUtils() {
    }

    /**
     * The issue date under a featured cover, e.g. "March 14, 2019"; text that is no server date
     * is shown as it is.
     */
    public static String featuredFormatDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat(SERVER_DATE, Locale.US);
            return new SimpleDateFormat(FEATURED_DATE, Locale.getDefault()).format(parser.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
