/*
 * Sends one share to a target app and reports the outcome to the callback. setShareInfo must come
 * before any share call, since every share path reads shareInfo directly. wxShare lazily creates
 * one WeChat API object and keeps it until close detaches and drops it. The QQ, QZone and Sina
 * paths ignore shareMode and send plain text through a send intent. Every share call ends in
 * report, which turns the handed-on flag into error code 0 or -1.
 */
package com.talrelia.ckshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.talrelia.ckshare.intf.IShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's share library: WeChat shares go through WeChat's open SDK; QQ, QZone and Sina get the
 * share text and link through the system send intent of their apps. Share mode 2 shares the
 * Base64 image, 6 the mini program, any other mode the web page.
 */
public class ShareCore {

    private final Context context;
    private String wxAppId;
    private ShareInfo shareInfo;
    private IShareCallback iShareCallback;
    private IWXAPI wxApi;

    public ShareCore(Context context) {
        this.context = context;
    }

    public void setWxAppId(String wxAppId) { this.wxAppId = wxAppId; }
    /**
     * setQqAppID and setSinaAppId store nothing, because those shares go through the system send
     * intent, which takes no app id.
     */
    public void setQqAppID(String qqAppId) { }
    public void setSinaAppId(String sinaAppId) { }
    public void setShareInfo(ShareInfo shareInfo) { this.shareInfo = shareInfo; }
    public ShareInfo getShareInfo() { return shareInfo; }
    public void setiShareCallback(IShareCallback callback) { this.iShareCallback = callback; }

    public void wxShare(boolean timeline, int shareMode) {
        // The API is created and registered on the first WeChat share only. A setWxAppId call
        // after that has no effect until close clears the object.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
            wxApi.registerApp(wxAppId);
        }
        WXMediaMessage message = new WXMediaMessage();
        message.title = shareInfo.getTitle();
        message.description = shareInfo.getDesc();
        // Mode 2 with a null image falls through to the web page share, not the mini program
        // share.
        if (shareMode == 2 && shareInfo.getImageBase64() != null) {
            message.mediaObject = new WXImageObject(Base64.decode(shareInfo.getImageBase64(), Base64.DEFAULT));
        } else if (shareMode == 6) {
            WXMiniProgramObject mini = new WXMiniProgramObject();
            mini.webpageUrl = shareInfo.getShareUrl();
            mini.userName = shareInfo.getMiniProgramUserName();
            mini.path = shareInfo.getMiniProgramPath();
            mini.miniprogramType = shareInfo.getMiniProgramType();
            message.mediaObject = mini;
        } else {
            message.mediaObject = new WXWebpageObject(shareInfo.getShareUrl());
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction tag differ between calls made in different
        // milliseconds.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq's result only says whether the request was handed to WeChat. It is reported as
        // shareType 2 for timeline and 1 for session.
        report(timeline ? 2 : 1, wxApi.sendReq(req));
    }

    public void qqShare(boolean qzone, int shareMode) {
        report(qzone ? 4 : 3, sendText(qzone ? "com.qzone" : "com.tencent.mobileqq"));
    }

    public void sinaShare(int shareMode) {
        report(5, sendText("com.sina.weibo"));
    }

    public void close() {
        // After close, the next wxShare creates and registers a fresh API object.
        if (wxApi != null) wxApi.detach();
        wxApi = null;
    }

    private boolean sendText(String targetPackage) {
        // A null title or URL becomes empty, and the trim drops the joining space. For example, a
        // null title with URL "u" sends the text "u".
        String title = shareInfo.getTitle() == null ? "" : shareInfo.getTitle();
        String url = shareInfo.getShareUrl() == null ? "" : shareInfo.getShareUrl();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(targetPackage)
                .putExtra(Intent.EXTRA_TEXT, (title + " " + url).trim())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns false without launching when no activity in the target package handles the
        // intent. The catch also turns a failed start into false.
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void report(int shareType, boolean handedOn) {
        // With no callback set, the result is dropped.
        if (iShareCallback != null) iShareCallback.callback(shareType, handedOn ? 0 : -1);
    }
}
