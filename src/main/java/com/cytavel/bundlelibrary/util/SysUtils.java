/*
 * Static helpers for device and app identifiers, boot time, density-fixed contexts, toasts, and a
 * dialog that sends the user to location settings. Both identifier methods follow the same
 * pattern. Each reads a stored value and, on an empty result, generates a 32-character hex UUID
 * without dashes and stores it. Later calls then return the same string for as long as the storage
 * survives.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog;
import com.cytavel.majia.R;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.FileUtils;
import com.cytavel.ui.widget.HMUIToast;

import java.util.UUID;

public class SysUtils {

    public static Resources resolveResources(Context context, Resources resources) {
        // Returns the given resources as they are; context is not read.
        return  resources;
    }


    @Deprecated
    public static String getOrCreateSystemId() {
        // Relies on FileUtils reading and writing the same system.cfg name; a missing or empty
        // file yields a new id.
        String id = FileUtils.readString("system.cfg");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            FileUtils.writeString(id, "system.cfg");
        }

        return id;
    }

    /**
     * 用于提取slug类型map key中第一个"_"前面的字符串
     * 比如slug为banner_home，则返回banner
     *
     * @param key slug
     * @return result
     */
    public static String firstUnderscorePart(String key) {
        // Examples: "banner_home" gives "banner" and "abc" gives "abc". Null or "" is returned as
        // is. "_home" gives "" because the first segment is empty. "___" stays "___" because split
        // drops trailing empty strings, which leaves an empty array.
        if (!TextUtils.isEmpty(key)) {
            String[] segments = key.split("_");
            if (segments.length > 0) {
                key = segments[0];
            }
        }

        return key;
    }

    /**
     * 进入设置引导弹窗
     *
     * @param context
     */
    public static void showGpsDialog(final Context context) {
        final EasyBikeDialog.Builder builder = new EasyBikeDialog.Builder(context);
        builder.setTitle(R.string.title_open_gps);
        builder.setMessage(R.string.msg_open_gps);
        builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {


            private final DoubleTapCheck tapCheck = new DoubleTapCheck();

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (!tapCheck.isClickAllowed()) return;

                // The dialog is dismissed first; a failed start, such as no activity handling the
                // action, is only logged.
                dialogInterface.dismiss();
                try {
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (Exception e) {
                    Logger.error("open location setting error!", e);
                }
            }
        });
        builder.setNegativeButton(R.string.str_not_open, new DialogInterface.OnClickListener() {

            private final DoubleTapCheck tapCheck = new DoubleTapCheck();

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (!tapCheck.isClickAllowed()) return;

                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    public static void showToast(Context context, String text) {
        try {
            // Any exception from HMUIToast is printed and swallowed, so callers never see a
            // failure.
            HMUIToast.toast(context, text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static long getBootTimeMillis() {
        // Wall-clock time at boot: with currentTimeMillis 1,000,000 and elapsedRealtime 400,000
        // the result is 600,000; changing the system clock shifts the result because only the
        // first term follows it.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }


    /**
     * 获取同一个应用的唯一的一个标识,在同一台手机上，不同App获取到的结果不同
     */
    public static String getAppIdentifier(Context context) {
        // Kept in app-private preferences, so the value lasts until the app's data is cleared.
        String uuid = SPHandle.getInstance(context, "sp_hello_bike_app").getString("sp_hello_bike_app_key_identify", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            SPHandle.getInstance(context, "sp_hello_bike_app").putString("sp_hello_bike_app_key_identify", uuid);
        }
        return uuid;
    }


    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * 返回根据屏幕密度调整好的上下文，如果使用返回的上下文获取资源，资源会保持1:1的尺寸
     *
     * @param activityContext activityContext
     * @return Context
     */
    public static Context createDensityContext(Context activityContext) {
        Resources resources = activityContext.getResources();

        Configuration configuration = new Configuration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // The override starts from defaults and copies only densityDpi from the current display;
        // setToDefaults also leaves fontScale at 1, so the user's font size is not carried into
        // the returned context.
        configuration.setToDefaults();
        configuration.densityDpi = displayMetrics.densityDpi;
        return activityContext.createConfigurationContext(configuration);
    }

}
