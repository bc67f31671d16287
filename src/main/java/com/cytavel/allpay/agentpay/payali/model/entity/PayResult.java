/*
 * Copies the resultStatus, result and memo entries of Alipay's payV2 map into three strings once,
 * in the constructor; the getters return them unchanged.
 */
package com.cytavel.allpay.agentpay.payali.model.entity;

import java.util.Map;

/** Alipay's payV2 answer: resultStatus, result and memo. */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of failing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
