// Stands in for AMap's SCTX SDK: the answer to an exchange request (errcode 10000 is success).
package com.amap.sctx.request.push.exchange;

public final class ExchangeResult {
    public int errcode;
    public String errmsg;
    public String errdetail;
}
