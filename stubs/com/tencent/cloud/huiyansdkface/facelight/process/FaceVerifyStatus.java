// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    public enum Mode { GRADE }
}
