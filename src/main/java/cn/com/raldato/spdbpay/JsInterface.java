/*
 * Connects a WebView page to native device data and payment results. Every bridge method except
 * setPageFlag parses a JSON string whose "callBack" field names a JavaScript function, then posts
 * a "javascript:" URL back onto the WebView to call that function with the answer. Static helpers
 * build a device identifier from the stored "deviceinfo" value, the IMEI or ANDROID_ID, find a MAC
 * address, and find a public IP by asking lookup services in turn before falling back to a local
 * interface address. The token and public IP persist encrypted through PayPrefs, while the
 * composed device string is cached in a static field for the life of the process.
 * paySuccessCallBack hands the result to Engine's callback and result activity, then finishes the
 * host activity.
 */
package cn.com.raldato.spdbpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {

    /**
     * Host activity, finished by closeWebContainer and by paySuccessCallBack; the bridge methods
     * check it for null before use.
     */
    private Activity activity;
    /**
     * Target of every JavaScript callback; when null, methods still do their work but send no
     * callback.
     */
    private WebView webView;
    /**
     * Composed device string shared by all instances; while empty, getDeviceInfo builds it, and
     * once non-empty it is reused for the rest of the process.
     */
    private static String deviceInfo = "";
    private String placeholderText = "";

    public JsInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Order of preference: the stored encrypted "deviceinfo" value, then the IMEI, then
     * ANDROID_ID, so the result is empty only if all three are empty. It reads Engine.application,
     * which must be set before calling.
     */
    public static String loadDeviceId() {
        String did = PayPrefs.getDecrypted("deviceinfo", "");
        if (TextUtils.isEmpty(did)) {
            did = getImei(Engine.application);
            if (TextUtils.isEmpty(did)) {
                did = getAndroidId(Engine.application);
            }
        }

        return did;
    }


    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }



    /**
     * Copies the reader in 4096-char chunks until read returns -1, so an empty source yields an
     * empty string.
     */
    private static  String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        while (true) {
            int len = rd.read(buf);
            if (len < 0) {
                break;
            }
            sb.append(buf, 0, len);
        }
        return sb.toString();
    }

    /**
     * Reads the whole file with the platform default charset.
     */
    private static String readFile(String filePath) throws IOException {
        FileReader reader = new FileReader(filePath);
        String json = readAll(reader);
        reader.close();
        return json;
    }

    /**
     * 判断当前设备是手机还是平板
     *
     * @param context
     * @return 平板返回 True，手机返回 False
     */
    private static boolean isTablet(Context context) {
        // The size classes are ordered small, normal, large, xlarge, so the >= test counts both
        // large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tries three sources and stops at the first that gives a non-empty value: WifiManager (only
     * below API 23), the first line of the wlan0 address file read through a cat process, then the
     * eth0 address file. It returns an empty string if all three fail.
     */
    public static String getMacAddress() {

        String macAddress = "";

        //android 6.0以前
        if (Build.VERSION.SDK_INT < 23) {
            //wifi
            String wifiMac = getWifiMacAddress();
            // An empty Wi-Fi MAC falls through to the file-based reads instead of being returned.
            if (!TextUtils.isEmpty(wifiMac)) {
                return wifiMac;
            }

        }
        // Declared outside the try so the finally block can destroy the process even when reading
        // throws.
        Process process = null;
        try {
            //或者本机上的文件，不需要URL
            process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(streamReader);
            String line = "";
            // Only the first line of output is wanted; the loop stops as soon as one is read.
            while (line != null) {
                line = input.readLine();
               
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            input.close();
        } catch (Exception ex) {
            PayLog.debugLog("getMacAddress:"+ex.toString());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        if (TextUtils.isEmpty(macAddress)) {
            try {
                // The first 17 characters hold exactly one colon-separated MAC, which drops the
                // trailing newline: "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF". A shorter
                // file makes substring throw, and the catch then leaves the result empty.
                macAddress = readFile("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                PayLog.debugLog("getMacAddress:"+e.toString());
            }
        }

       
        return macAddress;
    }

    /**
     * Checks ACCESS_WIFI_STATE for the caller or this app; without it the Wi-Fi MAC lookup is
     * skipped.
     */
    private static boolean hasWifiStatePermission(Context application) {
        if (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            PayLog.debugLog("access wifi state is enabled");
            return true;
        }
        return false;
    }


    /**
     * Returns an empty string for a null context or any exception, such as a missing phone-state
     * permission. getDeviceId itself may return null, which callers handle through
     * TextUtils.isEmpty.
     */
    private static String getImei(Context application) {
        if (application == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) application
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Tolerates null arguments so the finally blocks can call it whether or not the connection or
     * reader was ever opened. Errors on close are ignored.
     */
    private static void closeConnection(BufferedReader reader, HttpURLConnection conn) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Queries the services only when no IP is cached; a cached value is written back unchanged.
     * Unlike getOutNetIp, it always writes, even an empty result.
     */
    public static void refreshOutNetIp() {
        String ip = PayPrefs.getDecrypted("OutNetIp", "");
        if (TextUtils.isEmpty(ip)) {
            String[] ips = new String[]{
                    "http://pv.sohu.com/cityjson",
                    "http://pv.sohu.com/cityjson?ie=utf-8",
                    "http://ip.chinaz.com/getip.aspx"
            };

            // Services are tried in array order, and the loop breaks at the first one whose
            // response parses to an IP.
            for (int i = 0; i < 3; i++) {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(ips[i]);
                    conn = (HttpURLConnection) url.openConnection();
                    // 设置请求方式
                    conn.setRequestMethod("GET");
                    // 设置读取超时
                    conn.setReadTimeout(5 * 1000);
                    //设置连接超时
                    conn.setConnectTimeout(5 * 1000);
                    //允许输入
                    conn.setDoInput(true);
                    //不使用缓存
                    conn.setUseCaches(false);
                    ///返回码是200则请求成功！
                    int code = conn.getResponseCode();
                    // A non-200 status leaves ip unchanged and moves on to the next service.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        reader = new BufferedReader(
                                new InputStreamReader(is, StandardCharsets.UTF_8)
                        );
                        StringBuilder response = new StringBuilder();
                        String readLine;
                        while ((readLine = reader.readLine()) != null) {
                            response.append(readLine);
                        }
                        reader.close();

                        //断开连接
                        conn.disconnect();

                        if (i == 0 || i == 1) {
                            String ipJson = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(ipJson);
                            ip = jsonObject.getString("cip");
                            break;
                        } else if (i == 2) {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            ip = jsonObject.getString("ip");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ip = "";
                } finally {
                    // Runs on every path, including after a successful read, because the reader
                    // and connection may still be open when an exception is thrown part-way.
                    closeConnection(reader, conn);
                }
            }


            // If every service fails, the device's own address for the active network is used
            // instead, so the stored value may be a private address.
            if (TextUtils.isEmpty(ip)) {
                ip = getNetworkIp();
            }
        }

        PayPrefs.putEncrypted("OutNetIp", ip);
    }

    /**
     * Does the same lookup as refreshOutNetIp, but returns the value and writes it to PayPrefs
     * only when the cache was empty.
     */
    public static String getOutNetIp() {
        PayLog.debugLog("getIP");
        String ip = PayPrefs.getDecrypted("OutNetIp", "");
        if (TextUtils.isEmpty(ip)) {
            String[] ips = new String[]{
                    "http://pv.sohu.com/cityjson",
                    "http://pv.sohu.com/cityjson?ie=utf-8",
                    "http://ip.chinaz.com/getip.aspx"
            };

            for (int i = 0; i < 3; i++) {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(ips[i]);
                    conn = (HttpURLConnection) url.openConnection();
                    // 设置请求方式
                    conn.setRequestMethod("GET");
                    // 设置读取超时
                    conn.setReadTimeout(5 * 1000);
                    //设置连接超时
                    conn.setConnectTimeout(5 * 1000);
                    //允许输入
                    conn.setDoInput(true);
                    //不使用缓存
                    conn.setUseCaches(false);
                    ///返回码是200则请求成功！
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        reader = new BufferedReader(
                                new InputStreamReader(is, StandardCharsets.UTF_8)
                        );
                        StringBuilder response = new StringBuilder();
                        String readLine;
                        while ((readLine = reader.readLine()) != null) {
                            response.append(readLine);
                        }
                        reader.close();

                        //断开连接
                        conn.disconnect();

                        if (i == 0 || i == 1) {
                            String ipJson = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(ipJson);
                            ip = jsonObject.getString("cip");
                            break;
                        } else if (i == 2) {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            ip = jsonObject.getString("ip");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ip = "";
                } finally {
                    closeConnection(reader, conn);
                }
            }


            if (TextUtils.isEmpty(ip)) {
                ip = getNetworkIp();
            }
            PayPrefs.putEncrypted("OutNetIp", ip);
        }

        PayLog.debugLog("getIP:" + ip);

        return ip;
    }

    /**
     * Reads the ANDROID_ID key through Settings.System and turns a null result into an empty
     * string.
     */
    private static String getAndroidId(Context application) {
        String androidId = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Returns the decrypted stored token, or an empty string if none was saved.
     */
    public static String getStoredToken() {
        String token = PayPrefs.getDecrypted("token", "");
        PayLog.debugLog("getToken");


        return token;
    }

    /**
     * On any exception this returns an error message with the exception text appended instead of
     * an address, so callers can receive a non-IP string.
     */
    private static String getWifiIp(Context application) {
        try {
            WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        } catch (Exception e) {
            return " 请重新打开网络!\n" + e.getMessage();
        }

    }

    /**
     * Picks the source by the active network's type: mobile and ethernet use the first
     * non-loopback IPv4 interface address, and Wi-Fi uses WifiInfo. A null application, no
     * connected network, any other type, or an exception all give an empty string.
     */
    public static String getNetworkIp() {

        if (Engine.application == null) {
            return "";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) Engine.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return getLocalIpv4();
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return getWifiIp(Engine.application);
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return getLocalIpv4();
                }
            }
        } catch (Exception e) {

        }
        return "";
    }


    /**
     * Only queried when ACCESS_WIFI_STATE is granted; otherwise, or on an exception, it returns an
     * empty string. getMacAddress may itself return null.
     */
    private static String getWifiMacAddress() {
        if (hasWifiStatePermission(Engine.application)) {
            WifiManager wifiMan = (WifiManager) Engine.application.getSystemService(
                    Context.WIFI_SERVICE);
            try {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                return wifiInfo.getMacAddress();
            } catch (Exception ex) {
                PayLog.debugLog("getMacAddress0:" + ex.toString());
            }
        }
        return "";
    }


    /**
     * Returns the first non-loopback IPv4 address in the order the interfaces are listed, which
     * can come from any interface that is up.
     */
    private static String getLocalIpv4() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        PayLog.debugLog(inetAddress.getHostAddress());
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            PayLog.debugLog(ex.toString());
        }

        // Fixed fallback when no interface has a non-loopback IPv4 address or listing them fails.
        return "wu..";
    }


    /**
     * Finishes the activity before answering, and does so even when params is not valid JSON; in
     * that case callBack stays empty and no callback is sent.
     */
    @JavascriptInterface
    public void closeWebContainer(String params) {
        PayLog.debugLog("closeWebContainer");
        String callBack = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (activity != null) {
            activity.finish();
        }

        if (webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            // Bridge methods run off the UI thread, and WebView calls must be made on its own
            // thread, so every callback is posted to it.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "('1')");
                }
            });
        }
    }

    /**
     * Builds the device string once and sends it to the named callback. The permission request is
     * asynchronous, so this call goes on with the current permission state, and a grant only helps
     * calls made while deviceInfo is still empty.
     */
    @JavascriptInterface
    public void getDeviceInfo(String params) {
        PayLog.debugLog("getDeviceInfo:");
        String permissions[] = {Manifest.permission.READ_PHONE_STATE};
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, 1);

            }
        }
        try {
            // Format is id|serial|platform release. Example: IMEI 8600..., serial ABC, release 9
            // on a phone gives "8600...|ABC|android 9"; a tablet gets "androidHD 9" instead.
            if (TextUtils.isEmpty(deviceInfo)) {
                String deviceID = "";
                try {
                    TelephonyManager manager = (TelephonyManager) Engine.application.getSystemService(android.content.Context.TELEPHONY_SERVICE);
                    deviceID = manager.getDeviceId();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The two branches differ only in the id: ANDROID_ID replaces an empty IMEI.
                // Serial and suffix are computed the same way in both.
                if (TextUtils.isEmpty(deviceID)) {
                    deviceID = Settings.Secure.getString(Engine.application.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String sn = "";
                    try {
                        // Reads the ro.serialno system property through reflection on the hidden
                        // SystemProperties class. Any failure leaves the serial empty and the
                        // string is still built.
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class);
                        sn = (String) get.invoke(c, "ro.serialno");
                    } catch (Exception e) {
                        String info = "DeviceUtil get the system sn ERROR!" + e;
                        PayLog.debugLog(info);
                    }

                    String version = Build.VERSION.RELEASE;
                    if (isTablet(Engine.application)) {
                        deviceInfo = deviceID + "|" + sn + "|androidHD " + version;
                    } else {
                        deviceInfo = deviceID + "|" + sn + "|android " + version;
                    }
                } else {
                    String sn = "";
                    try {
                        Class<?> c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class);
                        sn = (String) get.invoke(c, "ro.serialno");
                    } catch (Exception e) {
                        String info = "DeviceUtil get the system sn ERROR!" + e;
                        PayLog.debugLog(info);
                    }

                    String version = Build.VERSION.RELEASE;
                    if (isTablet(Engine.application)) {
                        deviceInfo = deviceID + "|" + sn + "|androidHD " + version;
                    } else {
                        deviceInfo = deviceID + "|" + sn + "|android " + version;
                    }
                }

            }
            PayLog.debugLog("getDeviceInfo:" + deviceInfo);
        } catch (Exception e) {
            PayLog.debugLog(e.getMessage());
        }

        String callBack = "";
        // An empty params skips JSON parsing, so the device string is still built but no callback
        // is sent.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                callBack = jsonObject.optString("callBack");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // JSONObject.quote wraps the value in double quotes and escapes quotes and
                    // backslashes, so it reaches the function as one string argument.
                    webView.loadUrl("javascript:" + cb + "(" + JSONObject.quote(deviceInfo) + ")");
                }
            });
        }
    }

    /**
     * Uses the same preference order as loadDeviceId but takes the activity as context, and sends
     * the bare identifier rather than the composed device string.
     */
    @JavascriptInterface
    public void getDeviceInfo_IMEI(String params) {
        PayLog.debugLog("getDeviceID:" + params);
        String callBack = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String imei = PayPrefs.getDecrypted("deviceinfo", "");
        if (TextUtils.isEmpty(imei)) {
            imei = getImei(this.activity);
            if (TextUtils.isEmpty(imei)) {
                imei = getAndroidId(this.activity);
            }
        }

        if (!TextUtils.isEmpty(callBack) && webView != null) {
            final String cb = callBack;
            final String deviceId = imei;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "(" + JSONObject.quote(deviceId) + ")");

                }
            });
        }
    }

    /**
     * Does the same service-then-local lookup as getOutNetIp, but always stores the result and
     * then passes it to the callback. Invalid params JSON still resolves and stores the IP; it
     * only skips the callback.
     */
    @JavascriptInterface
    public void getIP(String params) {
        PayLog.debugLog("getIP");
        String ip = PayPrefs.getDecrypted("OutNetIp", "");
        String callBack = "";
        if (TextUtils.isEmpty(ip)) {
            String[] ips = new String[]{
                    "http://pv.sohu.com/cityjson",
                    "http://pv.sohu.com/cityjson?ie=utf-8",
                    "http://ip.chinaz.com/getip.aspx"
            };

            for (int i = 0; i < 3; i++) {
                HttpURLConnection conn = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(ips[i]);
                    conn = (HttpURLConnection) url.openConnection();
                    // 设置请求方式
                    conn.setRequestMethod("GET");
                    // 设置读取超时
                    conn.setReadTimeout(5 * 1000);
                    //设置连接超时
                    conn.setConnectTimeout(5 * 1000);
                    //允许输入
                    conn.setDoInput(true);
                    //不使用缓存
                    conn.setUseCaches(false);
                    ///返回码是200则请求成功！
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        reader = new BufferedReader(
                                new InputStreamReader(is, StandardCharsets.UTF_8)
                        );
                        StringBuilder response = new StringBuilder();
                        String readLine;
                        while ((readLine = reader.readLine()) != null) {
                            response.append(readLine);
                        }
                        reader.close();

                        //断开连接
                        conn.disconnect();

                        if (i == 0 || i == 1) {
                            String ipJson = response.substring(response.indexOf("{"), response.indexOf("}") + 1);
                            JSONObject jsonObject = new JSONObject(ipJson);
                            ip = jsonObject.getString("cip");
                            break;
                        } else if (i == 2) {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            ip = jsonObject.getString("ip");
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ip = "";
                } finally {
                    closeConnection(reader, conn);
                }
            }


            if (TextUtils.isEmpty(ip)) {
                ip = getNetworkIp();
            }
        }
        PayPrefs.putEncrypted("OutNetIp", ip);

        PayLog.debugLog("getIP:" + ip);

        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            final String lip = ip;
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "(" + JSONObject.quote(lip) + ")");
                }
            });
        }
    }


    /**
     * Always answers with the constant string 'sdk'.
     */
    @JavascriptInterface
    public void getSDKChannel(String params) {
        PayLog.debugLog("getSDKChannel:" + params);
        String callBack = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "('sdk')");
                }
            });
        }
    }

    /**
     * Sends the stored token; when no token is stored, the callback is not called at all.
     */
    @JavascriptInterface
    public void getToken(String params) {
        PayLog.debugLog("getToken:" + params);
        String callBack = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String token = PayPrefs.getDecrypted("token", "");


        if (webView != null && !TextUtils.isEmpty(callBack) && !TextUtils.isEmpty(token)) {
            final String cb = callBack;
            final String tokens = token;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "(" + JSONObject.quote(tokens) + ")");
                }
            });
        }
    }

    /**
     * Answers with a fixed version literal that is also written to the log.
     */
    @JavascriptInterface
    public void getVersion(String params) {
        PayLog.debugLog("getVersion:" + "1.0.3");
        String callBack = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "('" + "1.0.3" + "')");
                }
            });
        }
    }

    /**
     * Expects params like {"callBack":..., "params":"{...}"}, where the inner value is itself a
     * JSON string holding Plain, Signature and PayResult. If the inner string is missing,
     * optString gives "" and parsing it throws, leaving plain and signature empty and payResult
     * "fail".
     */
    @JavascriptInterface
    public void paySuccessCallBack(String params) {
        String callBack = "";
        String plain = "";
        String signature = "";
        String payResult = "";
        try {

            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");

            plain = new JSONObject(jsonObject.optString("params")).optString("Plain");

            signature = new JSONObject(jsonObject.optString("params")).optString("Signature");

            payResult = new JSONObject(jsonObject.optString("params")).optString("PayResult");
        } catch (JSONException e) {
            e.printStackTrace();
            payResult = "fail";
        }

        // Clears the flag that setPageFlag sets, whether or not the result parsed.
        DebugFlag.enabled = false;
        if (!TextUtils.isEmpty(callBack) && webView != null) {
            final String cb = callBack;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "('1')");
                }
            });
        }

        // Routing runs only when Engine.routePath is "payResult" and an activity exists: the
        // result is stored, routerCallback is called on the current thread, the result activity is
        // started, and the host is finished.
        if (TextUtils.equals("payResult", Engine.routePath) && activity != null) {
            PayPrefs.putEncrypted("payResultData", payResult);
            if (Engine.routerCallback != null) {
                Engine.routerCallback.onRouteResult(Engine.application, payResult, plain, signature);
            }

            if (Engine.payActivity != null) {
                try {
                    final String resultData = payResult;
                    final String plainCopy = plain;
                    final String signatureCopy = signature;
                    // Both runOnUiThread tasks go onto the UI thread in order, so the result
                    // activity is started before the host activity is finished.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            bundle.putString("payResultData", resultData);
                            bundle.putString("plain", plainCopy);
                            bundle.putString("signature", signatureCopy);
                            Intent intent = new Intent(activity, Engine.payActivity);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    });

                } catch (Exception e) {
                    PayLog.debugLog("没有权限启动目标页面！");
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        PayLog.debugLog("paySuccessCallBack:" + params);
        PayLog.debugLog("payResult:" + payResult);

    }

    /**
     * Takes the raw argument, not JSON: only the exact string "1" turns the flag on, and null,
     * empty or any other value turns it off.
     */
    @JavascriptInterface
    public void setPageFlag(String flag) {
        DebugFlag.enabled = !TextUtils.isEmpty(flag) && "1".equals(flag);
    }

    /**
     * The token sits inside the nested "params" JSON string. If parsing fails, the stored token is
     * overwritten with an empty string, after which getToken sends no callback.
     */
    @JavascriptInterface
    public void setToken(String params) {
        PayLog.debugLog("setToken");
        String callBack = "";
        String token = "";
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
            token = new JSONObject(jsonObject.optString("params")).optString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayPrefs.putEncrypted("token", token);


        if (webView != null && !TextUtils.isEmpty(callBack)) {
            final String cb = callBack;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + cb + "('1')");
                }
            });
        }
    }
}
