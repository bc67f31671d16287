// Stands in for AMap's SCTX SDK base of its server requests: holds what a request is built from (context,
// parameters, the app's AMap key from the manifest) and the hooks each request fills in.
package com.amap.sctx.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

public abstract class ApiRequest2 {
    /** Product id of the car-pool platform, sent with driver messages once set. */
    public static String productId;

    protected final Context context;
    protected final Object params;
    protected String apiKey;
    /** The body from getEntityBytes is encrypted. */
    protected boolean useCipher = false;
    /** The request is signed with the user's authorisation. */
    protected boolean needsAuth = false;

    public ApiRequest2(Context context, Object params) {
        this.context = context;
        this.params = params;
        this.apiKey = readApiKey(context);
    }

    private static String readApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? null : meta.getString("com.amap.api.v2.apikey");
        } catch (Throwable t) {
            return null;
        }
    }

    protected abstract Object parseResponse(String response) throws Throwable;

    protected abstract String getApiPath();

    public abstract Map<String, String> getParams();

    /** The request body; none unless a request sends one. */
    public byte[] getEntityBytes() {
        return null;
    }
}
