/*
 * Collects log metadata as a String-keyed map. Each setter writes one fixed key; some keys carry a
 * "$" prefix and some don't. Every setter goes through putValue, which drops empty values, so the
 * map holds only keys that were given real text. A fresh logid is set when the object is built.
 */
package com.talrelia.ckubt.model;

import android.text.TextUtils;

import com.talrelia.ckubt.utils.UUIDUtils;

import java.util.HashMap;

public class LogCondition extends HashMap<String, Object> {
    public LogCondition() {
        super();
        // Each condition gets its logid at construction, so no setter exists for it. putValue
        // still skips it if the call returns null or an empty string.
        putValue("logid", UUIDUtils.getUUID());
    }

    public void setSsid(String ssid) {
        putValue("ssid", ssid);
    }

    public void setLogTime(String logTime) {
        putValue("logTime", logTime);
    }

    public void setAppVersion(String appVersion) {
        putValue("appversion", appVersion);
    }

    public void setIp(String ip) {
        putValue("$ip", ip);
    }

    public void setDeviceId(String deviceId) {
        putValue("$device_id", deviceId);
    }

    public void setManufacturer(String manufacturer) {
        putValue("$manufacturer", manufacturer);
    }

    public void setDeviceModel(String deviceModel) {
        putValue("devicemodel", deviceModel);
    }

    public void setOS(String os) {
        putValue("$os", os);
    }

    public void setOSVersion(String osVersion) {
        putValue("osversion", osVersion);
    }

    public void setScreenHeight(String screenHeight) {
        putValue("$screen_height", screenHeight);
    }

    public void setScreenWidth(String screenWidth) {
        putValue("$screen_width", screenWidth);
    }

    public void setCarrier(String carrier) {
        putValue("$carrier", carrier);
    }

    public void setNetwork(String network) {
        putValue("network", network);
    }

    public void setUtmSource(String utmSource) {
        putValue("$utm_source", utmSource);
    }

    public void setAppType(String appType) {
        putValue("$appType", appType);
    }

    public void setPlatform(String platform) {
        putValue("$platform", platform);
    }

    public void setUserGuid(String userGuid) {
        putValue("userGuid", userGuid);
    }

    /**
     * Null or empty values are ignored rather than stored, so setSsid("") after setSsid("a") keeps
     * "a". Because this class is a HashMap, calling put directly, as UbtLogData does, bypasses
     * this filter.
     */
    private void putValue(String key , String value){
        if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
            this.put(key,value);
        }
    }
}
