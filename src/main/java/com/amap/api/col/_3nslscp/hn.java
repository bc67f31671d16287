/*
 * Network connection kinds, each paired with a fixed integer code that a() returns.
 */
package com.amap.api.col._3nslscp;

public enum hn {
    
    /**
     * Codes differ from declaration order, so NETWORK_NO, declared last, returns 0.
     */
    NETWORK_WIFI(1),NETWORK_2G(2),NETWORK_3G(3),NETWORK_4G(4),NETWORK_UNKNOWN(5),NETWORK_NO(0);
    private int g;

    private hn(int code) {
        this.g = code;
    }

    public final int a() {
        return g;
    }
}
