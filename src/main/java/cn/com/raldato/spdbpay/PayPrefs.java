/*
 * Keeps string values in a private preferences file, Base64-encoding them on write and decoding
 * them on read. The file handle is opened lazily from Engine.application by whichever method runs
 * first.
 */
package cn.com.raldato.spdbpay;

import android.content.Context;
import android.content.SharedPreferences;

class PayPrefs {
    static SharedPreferences prefs;

    static void putEncrypted(String key, String value) {
        if (prefs == null) {
            prefs = Engine.application.getSharedPreferences("SPDBPAY", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        try {
            value = PayCrypto.base64Encode(value);
        } catch (Exception e) {
            PayLog.debugLog("" + e.getMessage() + "--key=" + key + "--value=" + value);
        }
        // If encoding throws, the raw value is stored instead; commit writes synchronously.
        editor.putString(key, value);
        editor.commit();
    }

    static String getDecrypted(String key, String inValue) {
        if (prefs == null) {
            prefs = Engine.application.getSharedPreferences("SPDBPAY", Context.MODE_PRIVATE);
        }
        String valueStr = prefs.getString(key, inValue);
        // A missing key returns inValue. A stored value equal to inValue is also returned as is,
        // without decoding.
        if (valueStr.equals(inValue)) {
            return inValue;
        } else {
            try {
                valueStr = PayCrypto.base64Decode(valueStr);
            } catch (Exception e) {
                PayLog.debugLog("" + e.getMessage() + "--key=" + key);
            }
        }
        return valueStr;
    }
}
