package cn.com.raldato.spdbpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.cytavel.majia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class XiaoPuPayActivityTest {
    private XiaoPuPayActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        Engine.application = RuntimeEnvironment.getApplication();
        PayPrefs.prefs = null;
        PayPrefs.putEncrypted("OutNetIp", "203.0.113.7");
        Intent intent = new Intent(Engine.application, XiaoPuPayActivity.class)
                .putExtra("param", "k|a'b|s")
                .putExtra("redirect_address_custom", "https://pay.example/redirect.html")
                .putExtra("post_address_custom", "https://pay.example/post");
        activity = Robolectric.buildActivity(XiaoPuPayActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.pay_view);
    }

    @After
    public void tearDown() {
        DebugFlag.enabled = false;
    }

    @Test
    public void loadsCashierAndPostsPayloadAfterRedirectPage() {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://pay.example/redirect.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("JsInterface"));

        shadow.getWebViewClient().onPageFinished(webView, "https://pay.example/redirect.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:postData('https://pay.example/post','k|a\\'b|s')", shadow.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadow.getWebViewClient().onPageFinished(webView, "https://pay.example/cashier.html");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.SHOW_PROGRESS).getVisibility());
    }

    @Test
    public void backKeyGoesToPageOnlyWhenPageAsks() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        new JsInterface(activity, webView).setPageFlag("1");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:onBackPressed()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void onlyThePayPagesGetTheCameraTheyAskFor() {
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, askCamera("https://pay.example/"));
        assertEquals(0, askCamera("https://other.example/").length);
    }

    /** What a page of the origin is granted when it asks for the camera; denied is none. */
    private String[] askCamera(String origin) {
        final String[][] granted = {new String[0]};
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        return granted[0];
    }
}
