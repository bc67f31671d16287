/*
 * Routes a WebView's browser-chrome events to the hosting screen. Page titles go to an
 * OnReceivedTitleListener, and load progress resizes and shows a progress view along the bottom.
 * File-upload requests go to an OnImageChooserListener, which opens either an image chooser or a
 * camera/video activity depending on whether the accept type contains "image" or "video".
 * Geolocation prompts are granted without asking the user. Both listeners are set after
 * construction, and the file-chooser paths call onImageChooserListener directly, so it has to be
 * set before a page can request an upload.
 */
package com.cytavel.allpay.web.client;

import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cytavel.allpay.R;

public class MyWebClient extends WebChromeClient {

    public static final String UPLOAD_IMAGE_TYPE = "image";
    public static final String UPLOAD_VIDEO_TYPE = "video";
    private OnReceivedTitleListener onReceivedTitleListener;
    private OnImageChooserListener onImageChooserListener;
    private boolean showProgressView = true;
    /**
     * May be null, in which case progress events only reach super.
     */
    private View progressView;
    /**
     * Width in pixels the progress view reaches at 100 percent.
     */
    private int screenWidth;

    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }

    public interface OnImageChooserListener {
        void openImageChooserActivity(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback);

        void openCameraVideoActivity(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback);
    }

    public MyWebClient(View progressView, int screenWidth) {
        this.progressView = progressView;
        this.screenWidth = screenWidth;
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener;
    }

    public void setOnImageChooserListener(OnImageChooserListener onImageChooserListener) {
        this.onImageChooserListener = onImageChooserListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (onReceivedTitleListener != null) {
            onReceivedTitleListener.onReceivedTitle(title);
        }
    }

    /**
     * 是否显示进度条
     */
    public void setProgressVisible(boolean isShow) {
        // Read on every progress event; passing false hides the view at the next event rather than
        // immediately.
        this.showProgressView = isShow;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != progressView) {
            if (showProgressView) {
                FrameLayout.LayoutParams lp;
                if (null == progressView.getLayoutParams()) {
                    // The first event creates bottom-gravity params whose height comes from a
                    // dimension resource; width uses integer math, so screenWidth 1080 at progress
                    // 45 gives 1080*45/100 = 486 px.
                    lp = new FrameLayout.LayoutParams((screenWidth * newProgress / 100),
                            view.getContext().getResources().getDimensionPixelSize(R.dimen.bl_web_progress_height));
                    lp.gravity = Gravity.BOTTOM;
                } else {
                    // Later events reuse the existing params, which must be
                    // FrameLayout.LayoutParams for this cast, and only change the width.
                    lp = (FrameLayout.LayoutParams) progressView.getLayoutParams();
                    lp.width = screenWidth * newProgress / 100;
                }
                progressView.setLayoutParams(lp);
                progressView.setVisibility(View.VISIBLE);
                // The view is made visible at each step and hidden once progress reaches 100, so
                // it disappears when the page finishes.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                }
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * The grant is not retained (third argument false), so the same origin can trigger this prompt
     * again on a later request.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // 设置默认获取成功
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    /**
     * 表单上传
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // acceptType is ignored here, so this form always opens the image chooser with the
        // single-Uri callback and a null array callback.
        onImageChooserListener.openImageChooserActivity(uploadMsg, null);
    }

    /**
     * 表单上传
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // If the type names neither image nor video, no listener method is called.
        if (acceptType.contains(UPLOAD_IMAGE_TYPE)) {
            onImageChooserListener.openImageChooserActivity(uploadMsg, null);
        } else if (acceptType.contains(UPLOAD_VIDEO_TYPE)) {
            onImageChooserListener.openCameraVideoActivity(uploadMsg, null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only the first accept type decides which chooser opens.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        fileChooserParams.isCaptureEnabled();
        if (acceptTypes != null && acceptTypes.length > 0) {
            String acceptType = acceptTypes[0];
            if (acceptType.contains(UPLOAD_IMAGE_TYPE)) {
                onImageChooserListener.openImageChooserActivity(null, filePathCallback);
            } else if (acceptType.contains(UPLOAD_VIDEO_TYPE)) {
                onImageChooserListener.openCameraVideoActivity(null, filePathCallback);
            } else {
                // Answering null tells the WebView the pick was cancelled, which lets the file
                // input be used again.
                filePathCallback.onReceiveValue(null);
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Returning true claims the request, so the opened activity must later deliver a result to
        // filePathCallback.
        return true;
    }
}
