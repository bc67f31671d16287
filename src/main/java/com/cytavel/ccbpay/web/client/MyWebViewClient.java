/*
 * Web view client that reports page start, successful finish and load errors to an optional
 * listener, and lets the listener decide which URLs the app handles instead of the WebView.
 * isError is cleared on each page start and set by the older error callback, so onPageFinished
 * reports success only when no such error has come since that start. URL overrides pass each link
 * to onLoadingUrl and then return isSchemeUrl, where true stops the WebView from loading it.
 * Certificate errors cancel the load.
 */
package com.cytavel.ccbpay.web.client;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private boolean isError = false;
    private WebClientListener webClientListener;

    public interface WebClientListener {
        void onPageStarted(WebView view, String url);

        void onLoadingSuccess(WebView view, String url);

        void onReceivedError();

        void onPageLoading(WebView view, String url);

        boolean isSchemeUrl(String url);

        void onLoadingUrl(String url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!isError && webClientListener != null) {

            webClientListener.onLoadingSuccess(view, url);

        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared for each page, so an error on an earlier page does not block the next success
        // report.
        isError = false;

        if (webClientListener != null) {
            webClientListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (webClientListener != null) {
            webClientListener.onReceivedError();
        }
        isError = true;

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (webClientListener != null && !request.isForMainFrame()) {
            webClientListener.onReceivedError();
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the request, so the page is not loaded over a certificate that
        // failed its checks.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webClientListener != null) {
            webClientListener.onLoadingUrl(url);
            return webClientListener.isSchemeUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Redirects, and calls made with no listener set, fall through to the default WebView
        // handling.
        if (!request.isRedirect() && webClientListener != null) {
            String url = request.getUrl().toString();
            webClientListener.onLoadingUrl(url);
            return webClientListener.isSchemeUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    public void setWebClientListener(WebClientListener listener) {
        this.webClientListener = listener;
    }
}
