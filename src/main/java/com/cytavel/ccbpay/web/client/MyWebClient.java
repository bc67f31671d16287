/*
 * Chrome client for a WebView that stretches a progress view across the screen width as the page
 * loads, and passes each received page title to an optional listener. The progress view and screen
 * width come in through the constructor. After setProgressVisible(false), every progress update
 * hides the bar. Geolocation prompts are answered by granting the origin without remembering the
 * choice.
 */
package com.cytavel.ccbpay.web.client;

import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cytavel.majia.R;

public class MyWebClient extends WebChromeClient {
    private int screenWidth;
    private View progressView;
    private boolean showProgressView = true;
    private OnReceivedTitleListener onReceivedTitleListener;

    public interface OnReceivedTitleListener {
        void onReceivedTitle(String title);
    }

    public MyWebClient(View progressbar, int screenWidth) {
        this.progressView = progressbar;
        this.screenWidth = screenWidth;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressView != null) {
            if (showProgressView) {
                FrameLayout.LayoutParams params;
                if (progressView.getLayoutParams() == null) {
                    // Width is a share of screenWidth: with 1080 px and progress 40, 1080 * 40 /
                    // 100 gives 432 px. Height comes from a dimension resource, and the bar is
                    // pinned to the bottom.
                    params = new FrameLayout.LayoutParams(screenWidth * newProgress / 100, view.getContext().getResources().getDimensionPixelSize(R.dimen.bl_web_progress_height));
                    params.gravity = Gravity.BOTTOM;
                } else {
                    // The existing params are cast to FrameLayout.LayoutParams, so a different
                    // params type throws ClassCastException here. Only the width is changed.
                    params = (FrameLayout.LayoutParams) progressView.getLayoutParams();
                    params.width = screenWidth * newProgress / 100;
                }
                progressView.setLayoutParams(params);
                progressView.setVisibility(View.VISIBLE);
                // The bar is shown at every step and hidden once loading reaches 100.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                }
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (onReceivedTitleListener != null) {
            onReceivedTitleListener.onReceivedTitle(title);
        }
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener listener) {
        onReceivedTitleListener = listener;
    }

    public void setProgressVisible(boolean visible) {
        showProgressView = visible;
    }
}
