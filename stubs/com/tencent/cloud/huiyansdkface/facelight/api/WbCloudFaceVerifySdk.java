// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public final class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    /** The shared SDK instance. */
    public static WbCloudFaceVerifySdk a() {
        return INSTANCE;
    }

    /** Sign-in with the order in the bundle's "inputData": always fails, the check is not available here. */
    public void a(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        listener.a(new WbFaceError("WBFaceErrorDomainNativeProcess", "-1", "face check not available", "no face-check SDK in this build"));
    }

    /** Starts the face check after sign-in; never reached, as sign-in fails. */
    public void a(Context context, WbCloudFaceVerifyResultListener listener) {
    }

    public static class InputData implements Serializable {
        public final String orderNo, appId, version, nonce, userId, sign, licence;
        public final FaceVerifyStatus.Mode mode;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign,
                         FaceVerifyStatus.Mode mode, String licence) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.licence = licence;
        }
    }
}
