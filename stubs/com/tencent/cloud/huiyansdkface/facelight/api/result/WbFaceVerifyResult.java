// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final WbSimpleModeResult simple;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, WbSimpleModeResult simple, WbFaceError error) {
        this.success = success;
        this.simple = simple;
        this.error = error;
    }

    /** Whether the face check passed. */
    public boolean a() { return success; }

    /** The failure. */
    public WbFaceError h() { return error; }

    /** The simple-mode payload of a pass. */
    public WbSimpleModeResult i() { return simple; }
}
