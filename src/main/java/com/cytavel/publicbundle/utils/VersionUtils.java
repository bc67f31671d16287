/*
 * Both getters go through info, which looks up this app's own package; a failed lookup becomes
 * null there, and the getters turn it into 0 or an empty string.
 */
package com.cytavel.publicbundle.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's own version; 0 and "" when the package cannot be read. */
public final class VersionUtils {

    private VersionUtils() {
    }

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        // getLongVersionCode joins versionCodeMajor and versionCode; the int cast keeps only the
        // low 32 bits, that is versionCode.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
