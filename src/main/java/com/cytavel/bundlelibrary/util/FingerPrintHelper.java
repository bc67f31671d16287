package com.cytavel.bundlelibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device fingerprint sent with UBT and security requests: made once per install from the
 * Android id, the build fingerprint and a random salt, then kept in preferences.
 */
public final class FingerPrintHelper {

    private static final String PREFS = "bundle_fingerprint";
    private static final String KEY = "fingerprint";

    private FingerPrintHelper() {
    }

    @SuppressLint("HardwareIds")
    public static synchronized String getFingerPrint(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String fingerPrint = prefs.getString(KEY, null);
        if (fingerPrint == null || fingerPrint.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            fingerPrint = MD5Utils.md5(androidId + "|" + Build.FINGERPRINT + "|" + UUID.randomUUID());
            prefs.edit().putString(KEY, fingerPrint).apply();
        }
        return fingerPrint;
    }

    /** MD5 of the fingerprint; "" without a context. */
    public static String getFingerPrintHash(Context context) {
        return context == null ? "" : MD5Utils.md5(getFingerPrint(context));
    }
}
