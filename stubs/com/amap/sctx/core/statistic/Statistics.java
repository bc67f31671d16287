// Stands in for AMap's SCTX SDK statistics: reports are written to the log, not uploaded.
package com.amap.sctx.core.statistic;

import android.content.Context;

import com.amap.sctx.log.LogCaller;
import com.amap.sctx.log.LogInfo;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.SctxLog;

public final class Statistics {

    public static void reportRouteRestore(Context context, String orderId, int orderState, int businessType,
            String routeId, int routeType) {
        SctxLog.info(true, "route restore: business " + businessType + ", route " + routeId + ", type " + routeType,
                LogInfo.create(new LogSource(orderId, orderState),
                        new LogCaller(false, "Statistics", "reportRouteRestore")));
    }
}
