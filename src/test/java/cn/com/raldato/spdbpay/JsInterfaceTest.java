package cn.com.raldato.spdbpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {
    private static final String CB = "{\"callBack\":\"cb\"}";
    private Activity activity;
    private WebView webView;
    private JsInterface js;

    @Before
    public void setUp() {
        Engine.application = RuntimeEnvironment.getApplication();
        PayPrefs.prefs = null;
        PayPrefs.putEncrypted("OutNetIp", "203.0.113.7");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        js = new JsInterface(activity, webView);
    }

    @After
    public void tearDown() {
        Engine.setPayActivity("", null);
        Engine.setRouterCallback("", null);
    }

    private String answer() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void answersVersionIpChannelAndDeviceInfo() {
        js.getVersion(CB);
        assertEquals("javascript:cb('1.0.3')", answer());
        js.getIP(CB);
        assertEquals("javascript:cb(\"203.0.113.7\")", answer());
        js.getSDKChannel(CB);
        assertEquals("javascript:cb('sdk')", answer());
        js.getDeviceInfo(CB);
        assertTrue(answer().matches("javascript:cb\\(\".*\\|.*\\|android(HD)? .*\"\\)"));
    }

    @Test
    public void tokenIsStoredAndAnsweredOnlyWhenSet() {
        js.getToken(CB);
        assertNull(answer());
        js.setToken("{\"callBack\":\"cb\",\"params\":\"{\\\"token\\\":\\\"t'1\\\"}\"}");
        assertEquals("javascript:cb('1')", answer());
        js.getToken(CB);
        assertEquals("javascript:cb(\"t'1\")", answer());
        Engine.clearToken();
        assertEquals("", JsInterface.getStoredToken());
    }

    @Test
    public void paySuccessStoresResultStartsPayActivityAndCloses() {
        final String[] routed = new String[3];
        Engine.setRouterCallback("payResult", new Router.RouterCallback() {
            @Override
            public void onRouteResult(Context context, String payResult, String plain, String signature) {
                routed[0] = payResult;
                routed[1] = plain;
                routed[2] = signature;
            }
        });
        Engine.setPayActivity("payResult", Activity.class);
        js.paySuccessCallBack("{\"callBack\":\"cb\",\"params\":"
                + "\"{\\\"Plain\\\":\\\"p\\\",\\\"Signature\\\":\\\"s\\\",\\\"PayResult\\\":\\\"Success\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Success", Engine.sessionGetString("payResultData"));
        assertEquals("Success|p|s", routed[0] + "|" + routed[1] + "|" + routed[2]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("Success", started.getStringExtra("payResultData"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedPayResultIsFailAndOtherRouteStoresNothing() {
        Engine.setPayActivity("payResult", null);
        js.paySuccessCallBack("not json");
        assertEquals("fail", Engine.sessionGetString("payResultData"));

        PayPrefs.putEncrypted("payResultData", "");
        Engine.setPayActivity("other", null);
        js.paySuccessCallBack("{\"params\":\"{\\\"PayResult\\\":\\\"Success\\\"}\"}");
        assertEquals("", Engine.sessionGetString("payResultData"));
    }
}
