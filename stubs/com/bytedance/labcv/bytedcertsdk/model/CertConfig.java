// Stand-in for the Volcengine (BytePlus labcv bytedcertsdk) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: a cert reports that the check could not be done.
package com.bytedance.labcv.bytedcertsdk.model;

public class CertConfig {
    public final boolean needVerify;
    public final boolean refSource;

    public CertConfig(boolean needVerify, boolean refSource) {
        this.needVerify = needVerify;
        this.refSource = refSource;
    }
}
