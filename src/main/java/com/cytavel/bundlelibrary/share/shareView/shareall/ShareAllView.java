/*
 * Share panel that maps icons for types 1 through 7, shows types 1 to 5 once constructed, and can
 * place itself in a ShareDialog whose cancel button dismisses it.
 */
package com.cytavel.bundlelibrary.share.shareView.shareall;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cytavel.bundlelibrary.business.dialog.ShareDialog;
import com.cytavel.bundlelibrary.share.shareView.BaseShareView;
import com.cytavel.majia.R;

import java.util.Arrays;

/**
 * 所有分享的Item类型
 */
public class ShareAllView extends BaseShareView {


    public ShareAllView(Context context) {
        this(context, null);
    }

    public ShareAllView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after the base constructor has called configShareViewType, so the icons are already
        // mapped; types 6 and 7 have icons but appear only if a caller passes them to
        // setShareType.
        setShareType(Arrays.asList(1, 2, 3, 4, 5));
    }

    @Override
    protected void configShareViewType() {
        addShareItemConfig(1, R.drawable.icon_wx_session);
        addShareItemConfig(2, R.drawable.icon_wx_timeline);
        addShareItemConfig(3, R.drawable.icon_qq_session);
        addShareItemConfig(4, R.drawable.icon_qq_qzone);
        addShareItemConfig(5, R.drawable.icon_sina);
        addShareItemConfig(6, R.drawable.qrcode_share);
        addShareItemConfig(7, R.drawable.icon_sms);
    }

    @Override
    protected void onShareItemClick(int shareType) {
        super.onShareItemClick(shareType);
    }

    public Dialog showAsDialog() {
        final ShareDialog dialog = new ShareDialog(getContext());
        // A view can have just one parent, so it is detached from any earlier container before
        // becoming the dialog content.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        dialog.setContentView(this);
        // Replaces any close listener set earlier; the dialog is returned without being shown, so
        // the caller must call show.
        setOnCloseClickListener(new OnCloseClickListener() {
            @Override
            public void onCancel() {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        return dialog;
    }

}
