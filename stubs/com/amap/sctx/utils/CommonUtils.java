// Stands in for AMap's SCTX SDK utilities: the members its requests and the driver's response handler call.
// Points travel as "lng,lat", several joined by ";". The vendor's body cipher is not reproduced: encrypt uses
// AES/CBC with this stand-in's own key and a random IV in front of the cipher text.
package com.amap.sctx.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.request.selectroute.query.RouteData;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class CommonUtils {
    private static final byte[] KEY = "sctx-stand-in-k1".getBytes(StandardCharsets.US_ASCII);
    private static final double SAME_POSITION_DEGREES = 1e-6;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String createRequestId() {
        return UUID.randomUUID().toString();
    }

    public static byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    /** "lng,lat" to a LatLng; null when the text is empty or not two numbers. */
    public static LatLng parseLatLng(String text) {
        if (isEmpty(text)) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "lng,lat;lng,lat" to points, skipping those that do not parse. */
    public static List<LatLng> parseLatLngList(String text) {
        List<LatLng> points = new ArrayList<>();
        if (!isEmpty(text)) {
            for (String one : text.split(";")) {
                LatLng point = parseLatLng(one);
                if (point != null) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    public static boolean isSamePosition(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Math.abs(a.latitude - b.latitude) < SAME_POSITION_DEGREES
                && Math.abs(a.longitude - b.longitude) < SAME_POSITION_DEGREES;
    }

    public static boolean isSameLatLngList(List<LatLng> a, List<LatLng> b) {
        int sizeA = a == null ? 0 : a.size();
        int sizeB = b == null ? 0 : b.size();
        if (sizeA != sizeB) {
            return false;
        }
        for (int i = 0; i < sizeA; i++) {
            if (!isSamePosition(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The "data" of a route query answer; the route id is not in it. */
    public static RouteData parseRouteData(JSONObject data) {
        RouteData route = new RouteData();
        route.requestId = data.optString("requestId");
        route.carType = data.optInt("carType");
        route.routeType = data.optInt("routeType");
        route.routeData = data.optString("routeData");
        route.endPoint = parseLatLng(data.optString("endPoint"));
        return route;
    }

    /** The "data" of a route calculation answer, which names the route it made. */
    public static RouteData parseRouteCalcData(JSONObject data) {
        RouteData route = parseRouteData(data);
        route.routeId = data.optString("routeId");
        return route;
    }
}
