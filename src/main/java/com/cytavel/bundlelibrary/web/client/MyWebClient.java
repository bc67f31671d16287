package com.cytavel.bundlelibrary.web.client;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The H5 host's chrome client: allpay's client (page title, geolocation, file choosing for forms), with the loading
 * bar sized here: its width follows the progress, its height is 2dp at the given density.
 */
public class MyWebClient extends com.cytavel.allpay.web.client.MyWebClient {

    private boolean showProgressView = true;
    private final View progressView;
    private final float density;

    public MyWebClient(View progressView, float density) {
        super(null, 0);
        this.progressView = progressView;
        this.density = density;
    }

    public void setShowProgress(boolean show) {
        this.showProgressView = show;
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
}
