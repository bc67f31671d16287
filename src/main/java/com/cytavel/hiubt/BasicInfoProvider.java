package com.cytavel.hiubt;

/**
 * Facts of the host app and its user that every UBT log carries, read anew for each log.
 */
public interface BasicInfoProvider {
    String getSsid();

    String getUserGuid();

    String getAdCode();

    String getLatitude();

    String getLongtitude();

    String getCityCode();

    String getCityName();

    String getAppName();

    String getChannelId();

    String getOaid();

    String getFingerPrintHash();
}
