// Stands in for AMap's SCTX SDK: a message passed between driver and passenger through the exchange service.
package com.amap.sctx.request.push.exchange;

public final class ExchangeMessage {
    public String appName;
    public String userId;
    public String orderId;
    public String sdkType;
    /** 1: sent by the driver. */
    public int userType;
    public int msgType;
    public boolean reliable;
    /** 0: to the server. */
    public int receiver;
    /** JSON text, inserted into the message as it is. */
    public String data;
}
