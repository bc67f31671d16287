/*
 * Builds the push-exchange API request. The constructor turns on the cipher and, when the
 * message's receiver is 0, also requires auth. getParams supplies the query map. getEntityBytes
 * serializes the message with PushMessageJson, encodes it as UTF-8 and passes it through
 * CommonUtils.encrypt to form the body. parseResponse reads the reply's error fields into an
 * ExchangeResult.
 */
package com.amap.sctx.request.push.exchange;

import android.content.Context;

import com.amap.api.col.network.mc;
import com.amap.api.col.network.nl;
import com.amap.sctx.request.ApiRequest2;
import com.amap.sctx.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description: Exchange协议
 */
public final class ExchangeRequest extends ApiRequest2 {

    private byte[] cachedBytes = null;

    public ExchangeRequest(Context contxt, ExchangeParams params) {
        super(contxt, params);
        this.useCipher = true;
        // Auth is required only when a message exists and its receiver equals 0; a null message or
        // any other receiver leaves needsAuth as ApiRequest2 set it.
        if (params.getMessage() != null && params.getMessage().receiver == 0) {
            this.needsAuth = true;
        }
    }

    @Override
    protected final Object parseResponse(String response) throws Throwable {
        return parseExchangeResult(response);
    }

    @Override
    protected final String getApiPath() {
        return "v1/push/exchange";
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", mc.f(apiKey));
        // cipher=1 is sent on every call, matching the useCipher flag set in the constructor.
        params.put("cipher", "1");
        return params;
    }

    @Override
    public final byte[] getEntityBytes() {
        // The instance lock makes concurrent callers see cachedBytes consistently; a non-null
        // cache is returned as is, otherwise the body is built and encrypted anew.
        synchronized (this) {
            if (cachedBytes != null) {
                return cachedBytes;
            }
            try {
                return CommonUtils.encrypt(PushMessageJson.buildMessageJson(((ExchangeParams) params)
                        .getMessage()).getBytes("utf-8"));
            } catch (Throwable t) {
                // Any failure in building, encoding or encrypting goes to nl.c with the class and
                // method names, and the method then returns null.
                nl.c(t, getClass().getSimpleName(), "getEntityBytes");
            }
            return null;
        }
    }

    /**
     * 解析Exchange接口出参
     *
     * @param origin 出参原始String
     * @return ExchangeResult
     */
    private static ExchangeResult parseExchangeResult(String origin)
            throws Throwable {
        // A reply without errcode yields errcode -1 with empty errmsg and errdetail; text that is
        // not a JSON object throws out of parseResponse.
        final JSONObject o = new JSONObject(origin);
        String errmsg = "", errdetail = "";
        int errcode = -1;
        if (o.has("errcode")) {
            errcode = o.optInt("errcode");
            errmsg = o.optString("errmsg");
            errdetail = o.optString("errdetail");
        }
        ExchangeResult ret = new ExchangeResult();
        ret.errcode = errcode;
        ret.errmsg = errmsg;
        ret.errdetail = errdetail;
        return ret;
    }
}
