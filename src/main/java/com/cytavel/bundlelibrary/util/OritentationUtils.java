/*
 * On API 26 only, and only when the theme marks the window translucent or floating, this reaches
 * Activity's private mActivityInfo field by reflection and sets its screenOrientation to
 * unspecified. Any reflection failure is printed and ignored, which leaves the orientation as it
 * was.
 */
package com.cytavel.bundlelibrary.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation on a translucent or floating activity; such an activity's
 * requested orientation is cleared before it is created.
 */
public final class OritentationUtils {

    private OritentationUtils() {
    }

    public static void fixOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        // Both theme attributes are read in one TypedArray; indexes 0 and 1 follow the array
        // order, and an attribute that is not set counts as false.
        TypedArray array = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean result = array.getBoolean(0, false) || array.getBoolean(1, false);
        array.recycle();
        return result;
    }
}
