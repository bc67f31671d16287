// Stand-in for the Volcengine (BytePlus labcv bytedcertsdk) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: a cert reports that the check could not be done.
package com.bytedance.labcv.bytedcertsdk.manager;

import android.content.Context;

import com.bytedance.labcv.bytedcertsdk.model.CertConfig;

import org.json.JSONObject;

public final class BytedFaceLiveManager {
    /** The error code a cert answers with here: the check could not be done. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static final BytedFaceLiveManager INSTANCE = new BytedFaceLiveManager();

    public interface DevTokenCallback {
        void onDevToken(String devToken);
    }

    public interface CertCallback {
        void onResult(int errorCode, String errorMessage, JSONObject result);
    }

    public static BytedFaceLiveManager getInstance() {
        return INSTANCE;
    }

    /** Takes the STS keys; there is no device token without the SDK, so null is handed on. */
    public void setSignAccessKeySecretAccessKey(Context context, String stsToken, String accessKey, String secretKey,
                                                DevTokenCallback callback) {
        callback.onDevToken(null);
    }

    public void startFaceCert(Context context, CertConfig config, String bytedToken, String clientConfig,
                              CertCallback callback) {
        callback.onResult(ERROR_UNAVAILABLE, "face check not available", null);
    }
}
