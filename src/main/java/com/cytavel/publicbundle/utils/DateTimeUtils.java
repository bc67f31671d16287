package com.cytavel.publicbundle.utils;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** Minutes as days, hours and minutes, largest units first: 90 gives "1小时30分钟", 1500 "1天1小时". */
    public static String formatMinutes(long minutes) {
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        long mins = minutes % 60;
        if (days > 0) {
            return hours > 0 ? days + "天" + hours + "小时" : days + "天";
        }
        if (hours > 0) {
            return mins > 0 ? hours + "小时" + mins + "分钟" : hours + "小时";
        }
        return mins + "分钟";
    }
}
