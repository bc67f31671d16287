package com.talrelia.ckubt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Formats the date with the pattern; a null date gives null.
     */
    public static String getFormat(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
