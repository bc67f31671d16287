// Stands in for AMap's SCTX SDK (its network core helper "mc"; the served AMap jars hold it under a package
// Java cannot name). Only the member the SCTX requests call.
package com.amap.api.col.network;

public final class mc {

    /** The key as a request parameter value: null is sent as "". */
    public static String f(String key) {
        return key == null ? "" : key;
    }
}
