/*
 * A mutable holder of app, device and screen facts with plain getters and setters, plus one config
 * object for session, user and global values. Fields start null or 0, and no setter checks its
 * input. There are two setOtherConfig overloads. The current one stores the given
 * IUBTGlobalInfoConfig as is. The deprecated one wraps a UBTGlobalInfoConfig in an adapter, so
 * otherConfig always has the newer interface type.
 */
package com.talrelia.ckubt;

import java.util.Map;

/**
 * App and device facts filled once at init, plus the host app's global info config.
 */
public class UBTGlobalInfo {
    private String appVersion;
    private String appType;
    private String platform;
    private String deviceId;
    private String deviceModel;
    private String manufacturer;
    private String os;
    private String osVersion;
    private int screenHeight;
    private int screenWidth;
    /**
     * Null until either setOtherConfig overload is called. Whichever overload ran last decides the
     * value.
     */
    private IUBTGlobalInfoConfig otherConfig;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public IUBTGlobalInfoConfig getOtherConfig() {
        return otherConfig;
    }

    /**
     * Stores the reference as given, and passing null clears the config.
     */
    public void setOtherConfig(IUBTGlobalInfoConfig otherConfig) {
        this.otherConfig = otherConfig;
    }

    /**
     * The deprecated config is read through on every log, so later changes to it still show.
     */
    @Deprecated
    public void setOtherConfig(final UBTGlobalInfoConfig config) {
        // The anonymous wrapper holds the config object itself, not copies of its values. Each of
        // the four getters forwards to it at call time. For example, a user guid changed on the
        // config after this call is what getUserGuid returns next. If null is passed, every getter
        // throws a NullPointerException when first called.
        this.otherConfig = new IUBTGlobalInfoConfig() {
            @Override
            public Map<String, String> getGlbConfig() {
                // The map is returned exactly as the old config gives it, with no copy made here.
                return config.getGlbConfig();
            }

            @Override
            public String getSsid() {
                return config.getSsid();
            }

            @Override
            public String getUserGuid() {
                return config.getUserGuid();
            }

            @Override
            public String getUtmSource() {
                return config.getUtmSource();
            }
        };
    }
}
