// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void a(WbFaceVerifyResult result);
}
