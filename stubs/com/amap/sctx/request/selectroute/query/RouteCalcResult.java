// Stands in for AMap's SCTX SDK: the answer to a route calculation (errcode 10000 is success).
package com.amap.sctx.request.selectroute.query;

public final class RouteCalcResult {
    public int errcode;
    public String errmsg;
    public String errdetail;
    public RouteData data;
}
