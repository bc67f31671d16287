// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
    /** Signed in. */
    void a();

    /** Sign-in failed. */
    void a(WbFaceError error);
}
