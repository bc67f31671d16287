/*
 * Shows a short MidToast with the success or failure text when a share finishes, except for share
 * types 1 to 4, which end without a message.
 */
package com.cytavel.bundlelibrary.share.shareView.sharehandler;

import android.content.Context;
import android.widget.Toast;

import com.cytavel.bundlelibrary.business.view.MidToast;
import com.cytavel.bundlelibrary.share.shareView.IShareItemHandler;
import com.cytavel.majia.R;

/**
 * 公共的分享结果处理
 */
public class DefaultShareResultListener implements IShareItemHandler.ShareResultListener {

    private Context context;

    public DefaultShareResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void OnShareResult(int shareType, boolean successful) {
        // 微信、朋友圈、QQ、QQ空间不提示结果
        if (shareType != 2 &&
                shareType != 1 &&
                shareType != 3 &&
                shareType != 4) {
            // For example, type 5 with successful false shows share_fail; a null toast from
            // makeText is skipped.
            int msgId = successful ? R.string.share_success : R.string.share_fail;
            MidToast toast = MidToast.makeText(context, context.getString(msgId),
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        }
    }
}
