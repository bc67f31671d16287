/*
 * Hand-assembles the JSON strings used in push messages: a full ExchangeMessage body, an alert
 * reply carrying an error, and a route-selection reply. Each method concatenates values straight
 * into a StringBuilder or string, so string values land verbatim between quotes and numeric fields
 * are written unquoted. The output of buildMessageJson is the text that ExchangeRequest encrypts
 * as its request body.
 */
package com.amap.sctx.request.push.exchange;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.log.LogCaller;
import com.amap.sctx.log.LogInfo;
import com.amap.sctx.log.SctxLog;
import com.amap.sctx.request.ApiRequest2;
import com.amap.sctx.utils.CommonUtils;

/**
 * <p>
 * Description: PushMessageJson生成工具类
 */
public final class PushMessageJson {

    /**
     * 生成 ExchangeMessage 消息字符串
     *
     * @param message ExchangeMessage
     * @return String
     */
    public static String buildMessageJson(ExchangeMessage message) {
        // appName, userId, orderId and sdkType are quoted, while userType, msgType, reliable and
        // receiver are written bare; data is appended raw, so it must already be JSON text, and a
        // null data prints as null.
        StringBuilder target = new StringBuilder();
        target.append("{");
        target.append("\"appName\":\"").append(message.appName)
                .append("\",");
        target.append("\"userId\":\"").append(message.userId)
                .append("\",");
        target.append("\"orderId\":\"").append(message.orderId)
                .append("\",");
        target.append("\"sdkType\":\"").append(message.sdkType)
                .append("\",");
        target.append("\"userType\":").append(message.userType).append(",");
        target.append("\"msgType\":").append(message.msgType).append(",");
        target.append("\"reliable\":").append(message.reliable)
                .append(",");
        target.append("\"receiver\":").append(message.receiver).append(",");
        target.append("\"data\":").append(message.data);
        // userType 为 1 且设置了productId时上传cpProduct字段
        if (message.userType == 1) {
            // ApiRequest2.productId is static state shared by all requests; when it is empty the
            // cpProduct key is simply absent, and its leading comma keeps the object well formed
            // after data.
            if (!CommonUtils.isEmpty(ApiRequest2.productId)) {
                target.append(",\"cpProduct\":\"").append(ApiRequest2.productId)
                        .append("\"");
                SctxLog.log(true, "司机端上传exchange消息，使用传入的productId: " + ApiRequest2.productId,
                        LogInfo.build(null, new LogCaller(false,
                                "SCTXApushExChangeMessageUtil",
                                "generateApushMessageJson")));
            }
        }
        target.append("}");
        return target.toString();
    }

    /**
     * 生成通知司机app提示语，需要传cmdid
     */
    public static String buildErrorJson(String cmdid, int errCode, String errDetail) {
        // Example: cmdid c1, errCode 5 and errDetail x give
        // {"data":{"errcode":5,"errdetail":"x"},"isreply":0,"cmdid":"c1","dataType":"dt_alert"};
        // isreply is always 0 here.
        return "{\"data\":{\"errcode\":" + errCode + ",\"errdetail\":\""
                + errDetail + "\"},\"isreply\":0,\"cmdid\":\"" + cmdid
                + "\",\"dataType\":\"dt_alert\"}";
    }

    /**
     * 生成 RouteMessage 字符串
     *
     * @param routeId     路线ID
     * @param cmdId       cmdId
     * @param isReply     是否为回复
     * @param errCode     errCode
     * @param errDetail   errDetail
     * @param passengerPos 乘客位置
     * @return String
     */
    public static String buildRouteJson(String routeId, String cmdId, int isReply,
            int errCode, String errDetail, LatLng passengerPos, boolean isSurport) {
        StringBuilder target = new StringBuilder();
        target.append("{");
        // data
        target.append("\"data\":{");
        target.append("\"selectRouteId\":\"").append(routeId).append("\",");
        // Passenger coordinates are emitted as quoted strings, and only when a position is given;
        // without one the data object holds just selectRouteId, errcode and errdetail.
        if (passengerPos != null) {
            target.append("\"passengerLat\":\"").append(passengerPos.latitude)
                    .append("\",");
            target.append("\"passengerLng\":\"").append(passengerPos.longitude)
                    .append("\",");
        }
        target.append("\"errcode\":").append(errCode).append(",");
        // The closing brace after errdetail ends the nested data object, so isreply, cmdid and
        // dataType sit at the top level.
        target.append("\"errdetail\":\"").append(errDetail).append("\"},");
        target.append("\"isreply\":").append(isReply).append(",");
        target.append("\"cmdid\":\"").append(cmdId).append("\",");
        // isSurport picks the dataType value, 0_4 when true and dt_selectpath otherwise; the
        // closing quote is appended separately for both.
        target.append(isSurport ? "\"dataType\":\"0_4" : "\"dataType\":\"dt_selectpath" ).append("\"");
        target.append("}");
        return target.toString();
    }

}
