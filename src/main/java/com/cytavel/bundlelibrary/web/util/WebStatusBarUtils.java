/*
 * Sets up an activity's status bar through ImmersionBar, either with fixed defaults or with the
 * color and font read from a Bundle, and releases that setup with destroyStatusBar. Each setup
 * builds a chain on ImmersionBar.with(activity) that takes effect only when init() runs.
 */
package com.cytavel.bundlelibrary.web.util;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.cytavel.majia.R;

public class WebStatusBarUtils {

    public static void initStatusBar(Activity activity) {
        ImmersionBar
                .with(activity)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.default_gray_status_bar_color)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init();
    }

    public static void initStatusBarWithOptions(Bundle bundle, Activity activity) {
        if (bundle != null) {
            // Missing keys fall back to the same color and light font that initStatusBar uses, so
            // an empty bundle gives the same look as a null one.
            int statusBarColor = bundle.getInt("statusBarColor", R.color.default_gray_status_bar_color);
            boolean statusBarDarkFont = bundle.getBoolean("statusBarDarkFont", false);

            ImmersionBar immersionBar = ImmersionBar
                    .with(activity)
                    .keyboardEnable(true);
            // A color of 0 means a transparent status bar drawn over the content
            if (statusBarColor == 0) {
                immersionBar
                        .transparentStatusBar()
                        .fitsSystemWindows(false);
            } else {
                immersionBar
                        .fitsSystemWindows(true)
                        .statusBarColor(statusBarColor)
                        .statusBarDarkFont(statusBarDarkFont);
            }
            // init() runs once after either branch, so the chosen settings are applied together.
            immersionBar.init();
        } else {
            initStatusBar(activity);
        }
    }

    public static void destroyStatusBar(Activity activity) {
        ImmersionBar.with(activity).destroy();
    }
}
