package com.cytavel.allpay.web;

/** The CMBC cashier's session cookie, kept for the next page. */
public class CmbcCache {
    private static String sessionId;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
