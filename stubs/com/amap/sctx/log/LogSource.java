// Stands in for AMap's SCTX SDK: the order a log line is about.
package com.amap.sctx.log;

public final class LogSource {
    final String orderId;
    final int orderState;

    public LogSource(String orderId, int orderState) {
        this.orderId = orderId;
        this.orderState = orderState;
    }

    @Override
    public String toString() {
        return "order " + orderId + " state " + orderState;
    }
}
