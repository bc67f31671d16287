package cn.com.raldato.spdbpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private static final String PAY_URL = "main.login?Plain=p%3D1&Signature=sig&LaunchSPDBBankAPP=yes";
    private Application app;

    @Before
    public void setUp() {
        EmptyNameRandom.install();
        app = RuntimeEnvironment.getApplication();
        Engine.application = app;
        PayPrefs.prefs = null;
        PayPrefs.putEncrypted("OutNetIp", "203.0.113.7");
    }

    @After
    public void tearDown() {
        EmptyNameRandom.remove();
    }

    private void installBankApp(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.com.raldato.mobilebank.per";
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent payAndGetStarted(String url) throws Exception {
        Engine.pay(url);
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().executeAsync(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void payWithoutBankAppStartsWebFlow() throws Exception {
        Engine.setEnvironment(Engine.ENVIRONMENT.release);
        Intent started = payAndGetStarted(PAY_URL);
        assertEquals(XiaoPuPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://ebank.paybank.example/mspay-web-epcs/redirect.html",
                started.getStringExtra("redirect_address_custom"));
        assertEquals("https://ebank.paybank.example/mspay-web-epcs/newchannel/SDER",
                started.getStringExtra("post_address_custom"));
        assertTrue(started.getStringExtra("param").contains("|"));
        assertEquals("p%3D1", Engine.plainData);
        assertEquals("sig", Engine.signature);
    }

    @Test
    public void newerBankAppOpensDeepLink() throws Exception {
        // 10.10 is numerically past 10.2.0 (a text comparison would put it before).
        installBankApp("10.10");
        Intent started = payAndGetStarted(PAY_URL);
        assertEquals("bankapp://wap.paybank.example/xiaopuPay?Plain=p%3D1&Signature=sig&LaunchSPDBBankAPP=yes",
                started.getDataString());
    }

    @Test
    public void bankAppAtBoundaryOrLaunchFlagNoKeepsWebFlow() throws Exception {
        installBankApp("10.2.0");
        assertEquals(XiaoPuPayActivity.class.getName(),
                payAndGetStarted(PAY_URL).getComponent().getClassName());
        installBankApp("10.2.1");
        assertEquals(XiaoPuPayActivity.class.getName(), payAndGetStarted(
                PAY_URL.replace("LaunchSPDBBankAPP=yes", "LaunchSPDBBankAPP=no")).getComponent().getClassName());
    }

    @Test
    public void tokenIsDroppedOnlyWhenEnvironmentChanges() {
        Engine.setEnvironment(Engine.ENVIRONMENT.release);
        PayPrefs.putEncrypted("token", "tok");
        Engine.setEnvironment(Engine.ENVIRONMENT.release);
        assertEquals("tok", JsInterface.getStoredToken());
        Engine.setEnvironment(Engine.ENVIRONMENT.debug);
        assertEquals("", JsInterface.getStoredToken());
        Engine.setEnvironment(Engine.ENVIRONMENT.release);
    }

    @Test
    public void payClearsPreviousResult() throws Exception {
        PayPrefs.putEncrypted("payResultData", "Success");
        installBankApp("10.3.0");
        payAndGetStarted(PAY_URL);
        assertFalse("Success".equals(Engine.sessionGetString("payResultData")));
    }
}
