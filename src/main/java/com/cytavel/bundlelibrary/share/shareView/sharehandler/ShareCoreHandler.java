/*
 * Share handler for types 1 to 5 that turns each type into a ShareCore call and reports the result
 * once. shareByType records the requested type in pendingShareType and then calls wxShare, qqShare
 * or sinaShare. ShareCore's callback later reads and clears that field and passes the result to
 * shareResultListener, or shows a toast when none is set. The ShareInfo can be swapped with
 * updateShareInfo before a share, and release closes ShareCore.
 */
package com.cytavel.bundlelibrary.share.shareView.sharehandler;

import android.content.Context;
import android.widget.Toast;

import com.talrelia.ckshare.ShareCore;
import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.intf.IShareCallback;
import com.cytavel.bundlelibrary.business.view.MidToast;
import com.cytavel.bundlelibrary.share.shareView.BaseShareItemHandler;
import com.cytavel.majia.R;

/**
 * 使用ShareCore进行分享的分享处理器
 */
public class ShareCoreHandler extends BaseShareItemHandler {

    /**
     * One static instance shared by every handler built with the one-argument constructor.
     */
    private final static ShareInfo defaultShareInfo = new ShareInfo();

    /**
     * -1 means no share is waiting for a result; set by shareByType and reset by the callback.
     */
    private int pendingShareType = -1;

    private ShareCore shareCore;

    private Context context;

    /**
     * Mode passed to ShareCore by share(); changed with setDefaultShareMode.
     */
    private int defaultShareMode = 5;


    /**
     * 使用默认的ShareInfo
     *
     * @param context
     */
    public ShareCoreHandler(Context context) {
        this(context, defaultShareInfo);
    }

    /**
     * @param context
     * @param shareInfo 这个可以在分享的时候再修改，参见{@link #updateShareInfo(ShareInfo)}
     */
    public ShareCoreHandler(Context context, ShareInfo shareInfo) {
        this.context = context;
        shareCore = new ShareCore(context);
        shareCore.setWxAppId("YOUR_WX_APP_ID");
        shareCore.setQqAppID("YOUR_QQ_APP_ID");
        shareCore.setSinaAppId("YOUR_SINA_APP_ID");
        shareCore.setShareInfo(shareInfo);
        shareCore.setiShareCallback(new IShareCallback() {
            @Override
            public void callback(int shareType, int errorCode) {
                // The pending type is read and cleared before anything else, so a second callback
                // for the same share, or one with nothing pending, returns at once.
                int currentShareType = pendingShareType;
                pendingShareType = -1;
                if (currentShareType == -1) return;
                // Any errorCode other than 0 is reported as a failure.
                boolean isSuccess = errorCode == 0;
                if (shareResultListener != null) {
                    shareResultListener.OnShareResult(currentShareType, isSuccess);
                } else {
                    // The fallback toast is skipped when ShareCore reports type 1 or 2.
                    if (shareType != 1 && shareType != 2) {
                        int msgId = isSuccess ? R.string.share_success : R.string.share_fail;
                        MidToast toast = MidToast.makeText(ShareCoreHandler.this.context, context.getString(msgId),
                                Toast.LENGTH_SHORT);
                        if (toast != null) {
                            toast.show();
                        }
                    }
                }
            }
        });
    }

    public void updateShareInfo(ShareInfo shareInfo) {
        shareCore.setShareInfo(shareInfo);
    }

    @Override
    public boolean share(int shareType) {
        return shareByType(shareType, defaultShareMode);
    }

    public boolean shareByType(int shareType, int shareMode) {
        pendingShareType = shareType;
        // Returns false without sharing when ShareCore or its ShareInfo is missing; true only
        // means the request was handed to ShareCore, not that the share succeeded.
        if (shareCore == null || shareCore.getShareInfo() == null) return false;
        ShareInfo shareInfo = shareCore.getShareInfo();
        if (shareType == 1) {

            // 配置了小程序信息时按小程序方式分享
            if (shareInfo != null && shareInfo.getMiniProgramUserName() != null && shareInfo.getMiniProgramPath() != null) {
                shareCore.wxShare(false, 6);
            } else {

                shareCore.wxShare(false, shareMode);
            }

        } else if (shareType == 2) {
            // Types 2 and 4 differ from types 1 and 3 only in passing true as the first argument.
            shareCore.wxShare(true, shareMode);
        } else if (shareType == 3) {
            shareCore.qqShare(false, shareMode);
        } else if (shareType == 4) {
            shareCore.qqShare(true, shareMode);
        } else if (shareType == 5) {
            shareCore.sinaShare(shareMode);
        } else {
            // Types outside 1 to 5 return false, the same set canHandle rejects.
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        shareCore.close();
    }

    @Override
    public boolean canHandle(int shareType) {
        // Matches the type branches in shareByType, so a tap routed through canHandle always
        // reaches one of them.
        return shareType == 1 || shareType == 2 || shareType == 3 ||
                shareType == 4 || shareType == 5;
    }

    //返回ShareCore，方便使用者做一些其他定制化需求
    public ShareCore getShareCore() {
        return shareCore;
    }

    //设置默认的分享方式
    public void setDefaultShareMode(int shareMode) {
        this.defaultShareMode = shareMode;
    }
}
