// Stand-in for the Tencent Cloud (WeBank huiyansdkface) face-liveness SDK, which no registry serves.
// The face check is not rebuilt: sign-in reports that the check could not be done.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

/** a() encrypted AES key, b() liveness check string, c() best image, d() encrypted video, e() video key. */
public class WbSimpleModeResult {
    private final String[] values;

    public WbSimpleModeResult(String... values) {
        this.values = values;
    }

    private String get(int i) { return i < values.length ? values[i] : null; }

    public String a() { return get(0); }
    public String b() { return get(1); }
    public String c() { return get(2); }
    public String d() { return get(3); }
    public String e() { return get(4); }
}
