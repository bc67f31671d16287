/*
 * Every conversion and size reads the display metrics through the one helper metrics, so a change
 * there reaches all of them; only the device width and height ask the window manager for the real
 * display size, and they fall back to those metrics when there is none.
 */
package com.cytavel.publicbundle.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Unit conversion and display sizes. Conversions round to the nearest pixel; a null context uses
 * the system display metrics.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 gives 27.5, which Math.round makes 28; at density 1.5 it
        // gives exactly 15.
        return Math.round(dp * metrics(context).density);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also follows the user's font size setting, so sp results can be larger
        // than dp results at the same density.
        return Math.round(sp * metrics(context).scaledDensity);
    }

    public static float getScreenDensity(Context context) {
        return metrics(context).density;
    }

    /** 1 up to hdpi (1.5), 2 up to xhdpi (2.0), 3 above. */
    public static int getDensityLevel(Context context) {
        float density = getScreenDensity(context);
        // The bounds are inclusive: density 1.5 gives 1, 2.0 gives 2 and 2.625 gives 3.
        if (density <= 1.5f) {
            return 1;
        }
        return density <= 2.0f ? 2 : 3;
    }

    /** The width available to the app. */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The height available to the app, without system bars. */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }

    /** The whole display, system bars included. */
    public static int getDeviceWidth(Context context) {
        return realSize(context).x;
    }

    public static int getDeviceHeight(Context context) {
        return realSize(context).y;
    }

    private static Point realSize(Context context) {
        Point size = new Point();
        // Without a context there is no window manager, so the size falls back to the metrics,
        // which then come from the system resources.
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            DisplayMetrics dm = metrics(context);
            size.set(dm.widthPixels, dm.heightPixels);
        } else {
            // getRealSize fills size in place with the full display in pixels.
            wm.getDefaultDisplay().getRealSize(size);
        }
        return size;
    }
}
