/*
 * Deprecated chaining config: each setter returns this so calls can be strung together, and the
 * object goes to the recorder's deprecated config overload.
 */
package com.talrelia.ckubt;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务初始化存在ssid、userGuid等信息后，通过此类对外配置；
 */
@Deprecated
public class UBTGlobalInfoConfig {
    private String ssid;
    private String userGuid;
    private String utmSource;

    /**
     * Created up front, so getGlbConfig never returns null; it returns the live map rather than a
     * copy.
     */
    private Map<String, String> glbConfig = new HashMap<>();

    public UBTGlobalInfoConfig setUserGuid(String userGuid) {
        this.userGuid = userGuid;
        return this;
    }

    public UBTGlobalInfoConfig setUtmSource(String utmSource) {
        this.utmSource = utmSource;
        return this;
    }

    public UBTGlobalInfoConfig setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public UBTGlobalInfoConfig setGlobalConfig(String key, String value) {
        glbConfig.put(key, value);
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public Map<String, String> getGlbConfig() {
        return glbConfig;
    }
}
