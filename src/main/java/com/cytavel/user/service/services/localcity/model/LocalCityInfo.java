package com.cytavel.user.service.services.localcity.model;

import java.io.Serializable;

/**
 * A city as the app uses it: codes, names, a point (latitude and longitude as text, as the
 * location service gives them), the address of that point, and whether it came from the device's
 * location or from the user switching city by hand.
 */
public class LocalCityInfo implements Serializable {

    public static final int SOURCE_TYPE_LOCATION = 1;
    public static final int SOURCE_TYPE_MANUAL_SWITCH = 2;

    private String cityCode;
    private String cityName;
    private String adCode;
    private String adName;
    private String latitude;
    private String longitude;
    private String shortAddr;
    private String longAddr;
    private int sourceType;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getShortAddr() {
        return shortAddr;
    }

    public void setShortAddr(String shortAddr) {
        this.shortAddr = shortAddr;
    }

    public String getLongAddr() {
        return longAddr;
    }

    public void setLongAddr(String longAddr) {
        this.longAddr = longAddr;
    }

    /** SOURCE_TYPE_LOCATION or SOURCE_TYPE_MANUAL_SWITCH. */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isManualSwitchSource() {
        return sourceType == SOURCE_TYPE_MANUAL_SWITCH;
    }
}
