/*
 * Reports page loads to a WebClientListener and can turn the first intercepted request into a POST
 * that this class sends itself. setWebClientListener stores the listener, a one-shot POST body and
 * an optional header. The next shouldInterceptRequest call consumes the body, posts it with
 * HttpURLConnection, stores any Set-Cookie value in CmbcCache and returns the response stream to
 * the WebView as text/html. cookieStr and cookieUrl are shared state, refreshed after each
 * finished page or intercepted POST; syncCookie copies them into CookieManager only for URLs on
 * the same host. The listener decides which navigations the WebView skips, and every SSL error
 * cancels the load.
 */
package com.cytavel.allpay.web.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavel.allpay.web.CmbcCache;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * webview client
 *
 */
public class MyWebViewClient extends WebViewClient {
    private static final String TAG = "cmbc";
    private WebClientListener webClientListener;
    /**
     * Last URL passed to onPageFinished; a repeat finish for the same URL, compared ignoring case,
     * is dropped.
     */
    private String currUrl;
    /**
     * Cleared when a page starts and set by onReceivedError; onPageFinished checks it before
     * reporting success.
     */
    private boolean isError = false;

    /**
     * Cookie string, and the URL it was read for; syncCookie applies the string only to URLs whose
     * host matches cookieUrl.
     */
    private String cookieStr;
    private String cookieUrl;
    /**
     * POST body for a single request: it is nulled as soon as an intercept picks it up, so later
     * requests load normally.
     */
    private String params;
    private String headerKey;
    private String headerValue;

    /**
     * Call this before the first load for the POST to apply to it, since whichever request is
     * intercepted first consumes params.
     */
    public void setWebClientListener(WebClientListener webClientListener, String params, String headerKey, String headerValue) {
        this.webClientListener = webClientListener;
        this.params = params;
        this.headerKey = headerKey;
        this.headerValue = headerValue;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != currUrl && currUrl.equalsIgnoreCase(url)) {
            return;
        }
        if (null != webClientListener) {
            // onPageLoading runs before onLoadingSuccess, once for each new finished URL.
            webClientListener.onPageLoading(view, url);
        }
        currUrl = url;

        if (!isError && null != webClientListener) {
            webClientListener.onLoadingSuccess(view, url);
        }

        // Captures the cookies the WebView now holds for this URL, so later navigations on the
        // same host can be synced with them.
        cookieStr = CookieManager.getInstance().getCookie(url);
        cookieUrl = url;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (!TextUtils.isEmpty(params)) {
            // params is nulled before the network call, so a failed POST is not retried; the
            // caught exception falls through to default loading.
            String postData = params;
            params = null;


            try {
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // The header is sent only when both key and value are non-empty.
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
                    conn.setRequestProperty(headerKey, headerValue);
                }
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                output.writeBytes(postData);
                output.flush();
                // Reading a header sends the request and waits for the response; if several
                // Set-Cookie headers arrive, HttpURLConnection returns only the last one.
                cookieStr = conn.getHeaderField("Set-Cookie");
                if (!TextUtils.isEmpty(cookieStr)) {
                    CmbcCache.setSessionId(cookieStr);
                }
                cookieUrl = url;
                syncCookie(view.getContext(), url);
                // The body is handed on as text/html, whatever the server sent, with the
                // response's content encoding as the encoding argument.
                return new WebResourceResponse("text/html", conn.getContentEncoding(), conn.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Same one-shot POST as the String overload, with the URL taken from the request object.
        if (!TextUtils.isEmpty(params)) {
            String postData = params;
            params = null;

            try {
                URL httpUrl = new URL(request.getUrl().toString());
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
                    conn.setRequestProperty(headerKey, headerValue);
                }
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                output.writeBytes(postData);
                output.flush();
                cookieStr = conn.getHeaderField("Set-Cookie");
                if (!TextUtils.isEmpty(cookieStr)) {
                    CmbcCache.setSessionId(cookieStr);
                }
                cookieUrl = request.getUrl().toString();
                syncCookie(view.getContext(), request.getUrl().toString());
                return new WebResourceResponse("text/html", conn.getContentEncoding(), conn.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Cookies are synced before the listener sees the URL, so a same-host URL that is allowed
        // to load carries the captured cookies.
        syncCookie(view.getContext(), url);
        if (null != webClientListener) {
            webClientListener.onLoadingUrl(url);
            // True from isSchemeUrl stops the WebView from loading the URL itself.
            return webClientListener.isSchemeUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        syncCookie(view.getContext(), request.getUrl().toString());
        // Redirects bypass the listener and get default handling, so only non-redirect navigations
        // are reported.
        if (!request.isRedirect() && null != webClientListener) {
            String url = request.getUrl().toString();
            webClientListener.onLoadingUrl(url);
            return webClientListener.isSchemeUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void syncCookie(Context context, String domain) {
        String host = hostOf(domain);
        // If cookieUrl is on host A, a URL on host A is synced and a URL on host B is skipped;
        // nothing happens when no cookie was captured or a host can't be parsed.
        if (TextUtils.isEmpty(cookieStr) || host == null || !host.equalsIgnoreCase(hostOf(cookieUrl))) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Each ';'-separated segment is set as its own cookie, so a string like "a=1; b=2" yields
        // two cookies; the whole string is then set once more.
        String[] cs = cookieStr.split(";");
        for (String c : cs) {
            cm.setCookie(domain, c);
        }
        cm.setCookie(domain, cookieStr);
        CookieSyncManager.getInstance().sync();
    }

    private static String hostOf(String url) {
        // Null for a null URL; Uri.getHost also returns null when the URL has no host part.
        return url == null ? null : Uri.parse(url).getHost();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (null != webClientListener) {
            webClientListener.onReceivedError();
        }
        // The flag stays set until the next onPageStarted, which suppresses onLoadingSuccess for
        // the page that failed.
        isError = true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The page is never shown after an SSL error, and the user is not given a choice.
        handler.cancel();
    }

    /**
     * onPageLoading and onLoadingSuccess come from onPageFinished, onLoadingUrl and isSchemeUrl
     * from shouldOverrideUrlLoading, and onReceivedError from onReceivedError.
     */
    public interface WebClientListener {

        void onPageLoading(WebView webView, String url);

        void onLoadingUrl(String url);

        void onLoadingSuccess(WebView webView, String url);

        void onReceivedError();

        boolean isSchemeUrl(String url);
    }
}
