/*
 * Abstract holder for user-level fields (ssid, user guid, utm source) and free key-value pairs;
 * the recorder copies these into each log's condition.
 */
package com.talrelia.ckubt;

import java.util.HashMap;
import java.util.Map;

public abstract class IUBTGlobalInfoConfig {

    protected String ssid;
    protected String userGuid;
    protected String utmSource;

    /**
     * Stays null until the first setGlobalConfig or setGlobalConfigs call creates it, so
     * getGlbConfig can return null before then.
     */
    protected Map<String, String> glbConfig = null;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setGlobalConfig(String key, String value) {
        if (glbConfig == null) {
            glbConfig = new HashMap<>();
        }
        glbConfig.put(key, value);
    }

    public void setGlobalConfigs(Map<String, String> newConfig) {
        if (glbConfig == null) {
            glbConfig = new HashMap<>();
        }
        // A null map still leaves an empty map behind, and a repeated key overwrites the earlier
        // value.
        if (newConfig != null) {
            glbConfig.putAll(newConfig);
        }
    }

    public Map<String, String> getGlbConfig() {
        return glbConfig;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getUtmSource() {
        return utmSource;
    }
}
