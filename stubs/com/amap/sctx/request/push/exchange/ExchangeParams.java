// Stands in for AMap's SCTX SDK: what an exchange request sends.
package com.amap.sctx.request.push.exchange;

public final class ExchangeParams {
    private final ExchangeMessage message;

    public ExchangeParams(ExchangeMessage message) {
        this.message = message;
    }

    public ExchangeMessage getMessage() {
        return message;
    }
}
