package com.talrelia.ckshare.intf;

/**
 * Result of one share call: shareType is 1 WeChat session, 2 WeChat timeline, 3 QQ, 4 QZone, 5 Sina;
 * errorCode 0 means the share was handed to the target app.
 */
public interface IShareCallback {
    void callback(int shareType, int errorCode);
}
