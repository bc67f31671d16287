package com.cytavel.bundlelibrary.web.client;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web pages' chrome client: the page title, the loading progress bar (its width follows the progress, its
 * height 2dp at the given density) and file choosing for forms.
 */
public class MyWebClient extends WebChromeClient {

    public static final String UPLOAD_IMAGE_TYPE = "image";
    public static final String UPLOAD_VIDEO_TYPE = "video";
    private OnReceivedTitleListener onReceivedTitleListener;
    private OnImageChooserListener onImageChooserListener;
    private boolean showProgressView = true;
    private final View progressView;
    private final float density;

    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }

    public interface OnImageChooserListener {
        void openImageChooserActivity(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback);

        void openCameraVideoActivity(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback);
    }

    public MyWebClient(View progressView, float density) {
        this.progressView = progressView;
        this.density = density;
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener;
    }

    public void setOnImageChooserListener(OnImageChooserListener onImageChooserListener) {
        this.onImageChooserListener = onImageChooserListener;
    }

    public void setShowProgress(boolean show) {
        this.showProgressView = show;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (onReceivedTitleListener != null) {
            onReceivedTitleListener.onReceivedTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressView != null) {
            if (showProgressView && newProgress < 100) {
                ViewGroup.LayoutParams lp = progressView.getLayoutParams();
                int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
                if (lp != null) {
                    lp.width = width * newProgress / 100;
                    lp.height = Math.max(1, (int) (2 * density));
                    progressView.setLayoutParams(lp);
                }
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (onImageChooserListener == null) return false;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
        if (acceptType != null && acceptType.contains(UPLOAD_VIDEO_TYPE)) {
            onImageChooserListener.openCameraVideoActivity(null, filePathCallback);
        } else {
            onImageChooserListener.openImageChooserActivity(null, filePathCallback);
        }
        return true;
    }
}
