/*
 * Builds the request that queries all routes of an order and parses its reply. The constructor
 * requires auth and turns off the cipher. getParams copies fields from RouteQueryParams into the
 * query map. parseResponse reads the error fields and, on errcode 10000, route data parsed by
 * CommonUtils, then stamps that data with the routeId kept in the same params.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;

import com.amap.api.col.network.mc;
import com.amap.sctx.request.ApiRequest2;
import com.amap.sctx.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description:路线查询Request
 */
public final class RouteQueryRequest extends ApiRequest2 {

    public RouteQueryRequest(Context context, RouteQueryParams params) {
        super(context, params);
        this.needsAuth = true;
        this.useCipher = false;
    }

    @Override
    protected final Object parseResponse(String response) throws Throwable {
        return parseQueryResult(response);
    }

    @Override
    protected final String getApiPath() {
        return "v1/route/query/all";
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", mc.f(apiKey));
        // Values are put without checks, so a field that was never set goes into the map as null.
        params.put("orderID", ((RouteQueryParams) this.params).getOrderId());
        params.put("sdkVersion", ((RouteQueryParams) this.params).getSdkVersion());
        params.put("encoderVersion", ((RouteQueryParams) this.params).getEncoderVersion());
        params.put("pushDataNaviVersion", ((RouteQueryParams) this.params).getPushDataNaviVersion());
        return params;
    }


    /**
     * 解析路线查询接口出参
     *
     * @param origin 出参原始String
     * @return RouteQueryResult
     */
    private RouteQueryResult parseQueryResult(String origin) throws Throwable {
        RouteQueryResult ret = new RouteQueryResult();
        JSONObject o = new JSONObject(origin);
        // Without errcode the result carries -1 and empty strings; errdetail is read only when
        // that key is present.
        int errcode = -1;
        String errmsg = "", errdetail = "";
        if (o.has("errcode")) {
            errcode = o.optInt("errcode");
            errmsg = o.optString("errmsg");
            if (o.has("errdetail")) {
                errdetail = o.optString("errdetail");
            }
        }
        ret.errcode = errcode;
        ret.errmsg = errmsg;
        ret.errdetail = errdetail;
        // Only errcode 10000 with a non-empty data value that is a JSON object produces ret.data;
        // in every other case data stays unset.
        if (errcode == 10000 && !CommonUtils.isEmpty(o.optString("data"))) {
            final JSONObject data = o.optJSONObject("data");
            if (data != null) {
                RouteData rData = CommonUtils.parseRouteData(data);
                // routeId 不在返回数据中，取自请求参数
                rData.routeId = ((RouteQueryParams) params).getRouteId();
                ret.data = rData;
            }
        }
        return ret;
    }
}
