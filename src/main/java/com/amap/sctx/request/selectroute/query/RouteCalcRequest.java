/*
 * Builds the route calculation request and parses its reply. The constructor turns off both cipher
 * and auth. getParams reads a RouteParams and adds each coordinate, ID and vehicle entry to the
 * query only when it is present. parseResponse fills a RouteCalcResult whose data is parsed by
 * CommonUtils only on errcode 10000.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.col.network.mc;
import com.amap.sctx.CarInfo;
import com.amap.sctx.request.ApiRequest2;
import com.amap.sctx.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description:路线计算Request
 */
public final class RouteCalcRequest extends ApiRequest2 {

    public RouteCalcRequest(Context context, RouteParams params) {
        super(context, params);
        this.useCipher = false;
        this.needsAuth = false;
    }

    @Override
    protected final Object parseResponse(String response) throws Throwable {
        return parseCalcResult(response);
    }

    @Override
    protected final String getApiPath() {
        return "v1/route/calc";
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", mc.f(apiKey));

        StringBuilder builder = new StringBuilder();
        // Coordinates are written longitude first: a start at latitude 39.9 and longitude 116.4
        // becomes start=116.4,39.9.
        if (((RouteParams) this.params).getStart() != null) {
            builder.append(((RouteParams) this.params).getStart().longitude);
            builder.append(",");
            builder.append(((RouteParams) this.params).getStart().latitude);
            // start
            params.put("start", builder.toString());
            // The one builder is shared, so it is cleared after each use; otherwise the end
            // coordinates would be appended after the start string.
            builder.delete(0, builder.length());
        }
        // IDs are sent only when non-empty; a null or empty value leaves the key out rather than
        // sending it blank.
        if (!TextUtils.isEmpty(((RouteParams) this.params).getStartId())) {
            // startID
            params.put("startID", ((RouteParams) this.params).getStartId());
        }
        if (!TextUtils.isEmpty(((RouteParams) this.params).getOrderId())) {
            // orderId
            params.put("orderID", ((RouteParams) this.params).getOrderId());
        }
        if (((RouteParams) this.params).getEnd() != null) {
            builder.append(((RouteParams) this.params).getEnd().longitude);
            builder.append(",");
            builder.append(((RouteParams) this.params).getEnd().latitude);
            // end
            params.put("end", builder.toString());
            builder.delete(0, builder.length());
        }
        if (!TextUtils.isEmpty(((RouteParams) this.params).getEndId())) {
            params.put("endID", ((RouteParams) this.params).getEndId());
        }
        try {
            CarInfo carInfo = ((RouteParams) this.params).getCarInfo();
            if (carInfo != null) {
                // type starts at 0; vehicleType 1 sets it to -1, and only otherwise does powerType
                // 1 set it to 2, so a car with both equal to 1 gets -1.
                JSONObject vehicle = new JSONObject();
                vehicle.put("plate", carInfo.getPlateNumber());
                vehicle.put("type", 0);
                if (carInfo.getVehicleType() == 1) {
                    vehicle.put("type", -1);
                } else if (carInfo.getPowerType() == 1) {
                    vehicle.put("type", 2);
                }
                params.put("vehicle", vehicle.toString());
            }
        } catch (Throwable ignore) {
        }
        return params;
    }

    /**
     * 解析路线计算接口出参
     *
     * @param origin 出参原始String
     * @return RouteCalcResult
     */
    private static RouteCalcResult parseCalcResult(String origin)
            throws Throwable {
        RouteCalcResult ret = new RouteCalcResult();
        JSONObject o = new JSONObject(origin);
        // Without errcode the result carries -1 and empty strings; errdetail also stays empty when
        // errcode is present but errdetail is not.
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
        // data is parsed only for errcode 10000 with a non-empty data value; a data value that is
        // not a JSON object leaves ret.data unset.
        if (errcode == 10000 && !CommonUtils.isEmpty(o.optString("data"))) {
            final JSONObject data = o.optJSONObject("data");
            if (data != null) {
                ret.data = CommonUtils.parseRouteCalcData(data);
            }
        }
        return ret;
    }
}
