package com.cytavel.publicbundle.utils;

import android.content.Context;

import com.cytavel.publicbundle.sp.SPHandle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts how often a tip was shown per day. Each tip keeps its count under countKey and the day
 * of its last showing under dateKey; a new day starts the count again.
 */
public final class TipUtils {

    private static final String SP_NAME = "sp_tip_utils";

    private TipUtils() {
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Times shown today. */
    private static int countToday(SPHandle sp, String countKey, String dateKey) {
        return today().equals(sp.getString(dateKey, "")) ? sp.getInt(countKey, 0) : 0;
    }

    public static boolean canShowToday(Context context, String countKey, String dateKey, int dailyMax) {
        return countToday(SPHandle.getInstance(context, SP_NAME), countKey, dateKey) < dailyMax;
    }

    public static void recordShow(Context context, String countKey, String dateKey) {
        SPHandle sp = SPHandle.getInstance(context, SP_NAME);
        int count = countToday(sp, countKey, dateKey);
        sp.putInt(countKey, count + 1).putString(dateKey, today());
    }

    public static void recordTip(Context context, String countKey, String dateKey) {
        recordShow(context, countKey, dateKey);
    }

    public static void clearTips(Context context, String countKey, String dateKey) {
        SPHandle.getInstance(context, SP_NAME).remove(countKey).remove(dateKey);
    }
}
