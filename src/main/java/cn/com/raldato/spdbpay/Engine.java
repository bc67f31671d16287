package cn.com.raldato.spdbpay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;

public class Engine {
    public static Application application;
    public static String plainData = "";
    public static String signature = "";

    public static boolean debugEnabled;
    private static String launchFlag = "no";

    private static ENVIRONMENT environment;

    private static String redirectUrl;
    private static String postUrl;

    public static Class<? extends Activity> payActivity;
    public static String routePath;
    public static Router.RouterCallback routerCallback;

    private static String debugRedirectUrl;
    private static String debugPostUrl;

    private static String epcsRedirectUrl;
    private static String epcsPostUrl;

    private static String releaseRedirectUrl;
    private static String releasePostUrl;

    private static String relRedirectUrl;
    private static String relPostUrl;

    static {
        payActivity = null;
        routePath = "";
        routerCallback = null;

        environment = ENVIRONMENT.release;
        redirectUrl = "";
        postUrl = "";

        debugRedirectUrl = "http://test.paybank.example/mspay-web-epcs/redirect.html";
        debugPostUrl = "http://test.paybank.example/mspay-web-epcs/newchannel/SDER";

        epcsRedirectUrl = "http://test.paybank.example/dbmspay-web-epcs/redirect.html";
        epcsPostUrl = "http://test.paybank.example/dbmspay-web-epcs/newchannel/SDER";

        releaseRedirectUrl = "https://ebank.paybank.example/mspay-web-epcs/redirect.html";
        releasePostUrl = "https://ebank.paybank.example/mspay-web-epcs/newchannel/SDER";

        relRedirectUrl = "https://test.paybank.example/mspay-web-epcs/redirect.html";
        relPostUrl = "https://test.paybank.example/mspay-web-epcs/newchannel/SDER";
    }

    private static Runnable jsInitTask = new Runnable() {
        @Override
        public void run() {
            JsInterface.refreshOutNetIp();
        }
    };

    private Engine() {
    }

    public static String getVersion() {
        return "1.0.3";
    }

    public static String sessionGetString(String key) {
        return PayPrefs.getDecrypted(key, "");
    }

    public static void init(
            Application application,
            boolean debug,
            InitEnvCallback callback) {
        Engine.application = application;
        Engine.debugEnabled = debug;

        // The callback fires before the IP refresh has even started.
        if (callback != null) {
            callback.doInitFinish();
        }

        // OutNetIp reads "" until the background refresh stores a value.
        PayPrefs.putEncrypted("OutNetIp", "");
        new Thread(jsInitTask).start();
    }

    public static void setEnvironment(ENVIRONMENT environment) {
        // A stored token belongs to one environment, so switching environments drops it. Setting
        // the same environment again keeps it.
        if (Engine.environment != environment) {
            clearToken();
        }
        Engine.environment = environment;
    }

    public static void setRouterCallback(String path, Router.RouterCallback routerCallback) {
        Engine.routePath = path;
        Engine.routerCallback = routerCallback;
    }

    public static void setPayActivity(String path, Class<? extends Activity> payActivity) {
        Engine.routePath = path;
        Engine.payActivity = payActivity;
    }

    public static void setRedirectUrls(String redirectUrl, String payUrl) {
        Engine.redirectUrl = redirectUrl;
        Engine.postUrl = payUrl;
    }

    public static void clearToken() {
        PayPrefs.putEncrypted("token", "");
    }

    public static void pay(String payurl) {
        // This is reassigned on every pay call to the private "SPDBPAY" preferences.
        PayPrefs.prefs = application.getSharedPreferences("SPDBPAY",
                Activity.MODE_PRIVATE);

        parsePlain(payurl);
        parseSignature(payurl);
        parseLaunchFlag(payurl);
        // A fresh random IV is made for each payment, before the payload is built in launchPay.
        PayCrypto.ivHex = PayCrypto.randomKeyHex();
        PayCrypto.publicKey = PayCrypto.loadPublicKey(application);

        PayLog.debugLog("IP："
                + PayPrefs.getDecrypted("OutNetIp", ""));
        // This clears the previous result, so a stale outcome is not read for this payment.
        PayPrefs.putEncrypted("payResultData", "");
        // The same URL serves as both the deep link and the encrypted stage id.
        launchPay(payurl, payurl);
    }

    private static void launchPay(final String payurl, final String stageid) {
        // The in-app web flow is the default. The bank app is launched only when its version
        // qualifies and the LaunchSPDBBankAPP value is not "no".
        if (!isBankAppVersionSupported() || "no".equals(launchFlag)) {

            TaskExecutor.getInstance().executeAsync(new Runnable() {
                @Override
                public void run() {
                    // The custom environment has no case, so the URLs stay as set by
                    // setRedirectUrls.
                    switch (environment) {
                        case debug:
                            redirectUrl = debugRedirectUrl;
                            postUrl = debugPostUrl;
                            break;
                        case release:
                            redirectUrl = releaseRedirectUrl;
                            postUrl = releasePostUrl;
                            break;
                        case epcs:
                            redirectUrl = epcsRedirectUrl;
                            postUrl = epcsPostUrl;
                            break;
                        case rel:
                            redirectUrl = relRedirectUrl;
                            postUrl = relPostUrl;
                            break;
                    }

                    // This measures thread CPU time, not wall-clock time. It is used only for the
                    // debug log.
                    long temptime = SystemClock.currentThreadTimeMillis();
                    final String encrypted = PayCrypto.buildRequestPayload(stageid);

                    long time = SystemClock.currentThreadTimeMillis();
                    PayLog.debugLog((time - temptime)
                            + " EncryptUtil.paramEncrypt(stageid)  ");
                    // The payload is built on a background thread, and the activity is started
                    // back on the main thread.
                    TaskExecutor.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(application,
                                    XiaoPuPayActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle extras = new Bundle();

                            extras.putString("param", encrypted);
                            extras.putString("redirect_address_custom", redirectUrl);
                            extras.putString("post_address_custom", postUrl);

                            intent.putExtras(extras);
                            application.startActivities(new Intent[]{intent});
                        }
                    });
                }
            });
            return;
        }

        Uri.parse("host");
        Intent intent = new Intent();
        // The bank app handles the link only if the URL contains "main.login". Without it the URL
        // is passed through unchanged.
        intent.setData(Uri.parse(payurl.replace("main.login",
                "bankapp://wap.paybank.example/xiaopuPay")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Starting from the Application context needs FLAG_ACTIVITY_NEW_TASK. If no app
            // handles the link, the exception is only logged and the payment screen is never
            // shown.
            application.startActivity(intent);
        } catch (Exception e) {
            PayLog.debugLog("跳转失败");
        }
    }

    private static void parsePlain(String payurl) {
        // The value runs from just past "Plain=" (6 characters) to the next '&' or the end of the
        // string. For example, "a=1&Plain=xy&b=2" gives "xy".
        int plainStart = payurl.indexOf("Plain=");
        if (plainStart == -1) {
            plainData = "";
            return;
        }
        int plainEnd = payurl.indexOf("&", plainStart);
        if (plainEnd == -1) {
            plainData = payurl.substring(plainStart + 6);
        } else {
            plainData = payurl.substring(plainStart + 6, plainEnd);
        }
    }

    private static void parseSignature(String payurl) {
        // "Signature=" is 10 characters and is skipped the same way as in parsePlain.
        int signatureStart = payurl.indexOf("Signature=");
        if (signatureStart == -1) {
            signature = "";
            return;
        }
        int signatureEnd = payurl.indexOf("&", signatureStart);
        if (signatureEnd == -1) {
            signature = payurl.substring(signatureStart + 10);
        } else {
            signature = payurl.substring(signatureStart + 10, signatureEnd);
        }
    }

    private static void parseLaunchFlag(String payurl) {
        // "LaunchSPDBBankAPP=" is 18 characters. This overwrites the initial "no" on every pay
        // call.
        int launchStart = payurl.indexOf("LaunchSPDBBankAPP=");
        if (launchStart == -1) {
            launchFlag = "no";
            return;
        }
        int launchEnd = payurl.indexOf("&", launchStart);
        if (launchEnd == -1) {
            launchFlag = payurl.substring(launchStart + 18);
        } else {
            launchFlag = payurl.substring(launchStart + 18, launchEnd);
        }
    }

    private static boolean isBankAppVersionSupported() {
        PackageManager packageManager = application.getPackageManager();
        List<PackageInfo> appList = packageManager.getInstalledPackages(0);
        try {
            for (int i = 0; i < appList.size(); i++) {
                final PackageInfo packageInfo = appList.get(i);
                if (!packageInfo.packageName.equals("cn.com.raldato.mobilebank.per")) {
                    continue;
                }

                String packageAppVersion = packageInfo.versionName;
                String needAppVersion = "10.2.0";
                if (compareVersion(needAppVersion, packageAppVersion) < 0) {
                    PayLog.debugLog("版本号大于10.2.0");
                    return true;
                } else {
                    PayLog.debugLog("版本号小于10.2.0");
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // The bank app is not installed.
        return false;
    }

    // Compares dotted version strings part by part using the leading digits of each part.
    private static int compareVersion(String left, String right) {
        // Missing trailing parts count as 0. Each part keeps only its leading digits, so "3b" is 3
        // and "rc1" is 0.
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            String leftDigits = i < leftParts.length ? leftParts[i].replaceAll("\\D.*", "") : "";
            String rightDigits = i < rightParts.length ? rightParts[i].replaceAll("\\D.*", "") : "";
            long leftNumber = leftDigits.isEmpty() ? 0 : Long.parseLong(leftDigits);
            long rightNumber = rightDigits.isEmpty() ? 0 : Long.parseLong(rightDigits);
            if (leftNumber != rightNumber) {
                return leftNumber < rightNumber ? -1 : 1;
            }
        }
        return 0;
    }

    public interface InitEnvCallback {
        void doInitFinish();
    }

    public enum ENVIRONMENT {
        debug, release, epcs, rel, custom
    }
}
