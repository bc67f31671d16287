/*
 * Shows the pay flow in a WebView. It first loads the redirect address from the launch intent;
 * when a page whose URL contains "redirect" finishes, it calls the page's postData function with
 * the post address and the param extra. An animated progress view covers the WebView until a page
 * without "redirect" in its URL finishes. onCreate must run setupWebView before
 * configureWebSettings, because the second uses the webView and redirectUrl that the first
 * assigns. A JavaScript bridge is exposed to the page, and DebugFlag can send the back key to the
 * page.
 */
package cn.com.raldato.spdbpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cytavel.majia.R;

public class XiaoPuPayActivity extends Activity {

    private WebView webView = null; // 定义一个webview
    /**
     * Public and static, refreshed from the default display on each onCreate.
     */
    public static int screenWidth, screenHeight;
    private String lastUrl = ""; // 记录最后一次加载的url地址
    private String redirectUrl = ""; // 中转地址
    private String postUrl = "";
    private PayChromeClient chromeClient;
    private MyGifView progressView;

    // 转义后可安全放入JS单引号字符串中
    private static String escapeJs(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void setupWebView(){
        Bundle bundle = getIntent().getExtras();
        final String param = bundle.getString("param", "");
        redirectUrl = bundle.getString("redirect_address_custom", "");
        postUrl = bundle.getString("post_address_custom", "");

        // startsWith("http") accepts both http and https. When either check fails, a toast is
        // shown but setup continues.
        if (!redirectUrl.startsWith("http") || !postUrl.startsWith("http")) {
            LayoutInflater inflater = LayoutInflater.from(XiaoPuPayActivity.this);
            View vi = inflater.inflate(R.layout.toast_clear_layout, null);
            Toast tlt = new Toast(this);
            tlt.setDuration(Toast.LENGTH_LONG);
            tlt.setGravity(Gravity.BOTTOM, 0, 0);
            tlt.setView(vi);
            tlt.show();
        }
        // The WebView stays invisible behind the progress view until a non-redirect page finishes.
        progressView = findViewById(R.id.SHOW_PROGRESS);
        progressView.setVisibility(View.VISIBLE);
        webView = findViewById(R.id.pay_view);
        webView.setVisibility(View.INVISIBLE);
        chromeClient = new PayChromeClient(XiaoPuPayActivity.this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                PayLog.debugLog("onPageFinished :" + url);
                // Posting through webView.post runs the script after this callback returns instead
                // of inside it.
                if (url.contains("redirect")) {
                    PayLog.debugLog("redirect finish url:"+url);
                    final String url2 = postUrl;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are escaped because they are placed inside single-quoted
                            // JavaScript string literals.
                            webView.loadUrl("javascript:postData('" + escapeJs(url2) + "','"
                                    + escapeJs(param) + "')");
                        }
                    });
                }else {
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PayLog.debugLog("shouldOverrideUrlLoading :" + url);
                // Returning true stops the WebView's own handling of every navigation. http and
                // https URLs are loaded again in this view, while other schemes are dropped.
                lastUrl = url;
                // 点链接后是否在当前的webview中继续跳转
                if (url.startsWith("http://") || url.startsWith("https://")) { // 点链接时加载的URL地址
                    webView.loadUrl(url); // 加载新的url
                }
                return true; // 返回true;
            }
        });
        webView.requestFocusFromTouch();
        webView.setLongClickable(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    @SuppressLint("NewApi")
    private void configureWebSettings(){
        // 获取设置的实例
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置此项后mWebView可与页面中的Js交互
        webSettings.setGeolocationEnabled(true);
        // Every page is fetched from the network, never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);// 加载图片
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setBlockNetworkImage(false);// 不阻止加载网络图片
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSaveFormData(false);// 不保存表单数据
        webView.refreshDrawableState();
        // 向webview中注入js
        JsInterface jsInterface = new JsInterface(XiaoPuPayActivity.this, webView);
        // Exposed to page scripts as window.JsInterface.
        webView.addJavascriptInterface(jsInterface, "JsInterface");

        // Removes bridges that older system WebViews register under these names, so page scripts
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Loading starts only after the settings and the bridge are in place, so the first page
        // already has JavaScript and the interface.
        webView.loadUrl(redirectUrl);
        jsInterface.getDeviceInfo("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        setContentView(R.layout.activity_xiao_pu_pay);
        setupWebView();
        configureWebSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the flag on, only the first event of a back press (repeat count 0) goes to the
        // page's onBackPressed function and is consumed, so the activity stays open. Otherwise the
        // default Activity handling applies.
        if (DebugFlag.enabled && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            webView.evaluateJavascript("javascript:onBackPressed()", null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
