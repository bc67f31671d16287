// Stands in for AMap's SCTX SDK (its network core error reporter "nl"). Only the member the SCTX requests call.
package com.amap.api.col.network;

import android.util.Log;

public final class nl {

    /** Reports a throwable caught in className.method. */
    public static void c(Throwable t, String className, String method) {
        Log.e("SCTX", className + "." + method, t);
    }
}
