package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytavel.publicbundle.utils.SystemUtils;
import com.cytavel.publicbundle.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's version, channel and device facts as the bundles send them to the backend.
 */
public class AppUtils {

    /** Manifest meta-data naming the channel the app was shipped through. */
    public static final String META_CHANNEL = "UMENG_CHANNEL";

    private static volatile String userAgentAppend = "";

    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        return VersionUtils.getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /** The channel from the manifest's {@link #META_CHANNEL} meta-data, or "" when it has none. */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get(META_CHANNEL);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSourceId(Context context) {
        return getChannelId(context);
    }

    public static String getDeviceId(Context context) {
        String id = SystemUtils.getDeviceId(context);
        return id == null ? "" : id;
    }

    /** Device id, app version, system version and model, as JSON. */
    public static String getAppInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", getDeviceId(context));
            info.put("appVersion", getVersionName(context));
            info.put("systemVersion", Build.VERSION.RELEASE);
            info.put("model", Build.MODEL);
        } catch (JSONException ignored) {
            // put only fails for non-finite numbers
        }
        return info.toString();
    }

    /** Keeps text for the web pages' user agent; see {@link #getUserAgentSuffix}. */
    public static void appendUserAgent(String append) {
        userAgentAppend = append == null ? "" : append;
    }

    /** The text set with {@link #appendUserAgent}, or "; version=" and the version name. */
    public static String getUserAgentSuffix(Context context) {
        String append = userAgentAppend;
        return TextUtils.isEmpty(append) ? "; version=" + getVersionName(context) : append;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is above "1.9"; a missing or
     * non-numeric part counts as 0): -1, 0 or 1.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1 == null ? new String[0] : version1.split("\\.");
        String[] parts2 = version2 == null ? new String[0] : version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int diff = Long.compare(part(parts1, i), part(parts2, i));
            if (diff != 0) {
                return diff < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
