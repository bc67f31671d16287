package com.cytavel.bifrost.services;

import android.content.Intent;
import android.view.View;

/** One H5 page made as a view (openH5Async), driven by the screen that shows it. */
public interface IBifrostWebViewDelegate {
    boolean canGoBack();

    View getContentView();

    int getProgress(int progress);

    void goBack();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void loadUrl(String url);

    void onDestory();

    void onPaused();

    void onResumed();

    void reload();
}
