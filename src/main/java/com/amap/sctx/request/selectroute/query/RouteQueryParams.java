/*
 * Carries the inputs of a route query. RouteQueryRequest sends orderId, sdkVersion, encoderVersion
 * and pushDataNaviVersion as query parameters. routeId is not sent; it is copied into the parsed
 * RouteData after the reply arrives.
 */
package com.amap.sctx.request.selectroute.query;

/**
 * <p>
 * Description:获取路线参数
 */
public final class RouteQueryParams {
    private String orderId;//订单ID
    private String sdkVersion;//sdk版本号
    private String encoderVersion;//编码版本
    /**
     * routeId and pushDataNaviVersion remain null until their setters run, and the other fields do
     * the same by default.
     */
    private String routeId = null;
    private String pushDataNaviVersion = null ;//pushdata导航版本
    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final String getEncoderVersion() {
        return encoderVersion;
    }

    /**
     * 设置路线编码版本
     */
    public final void setEncoderVersion(String encoderVersion) {
        this.encoderVersion = encoderVersion;
    }

    public final String getRouteId() {
        return this.routeId;
    }

    /**
     * 设置路线ID
     */
    public final void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public final String getPushDataNaviVersion() {
        return this.pushDataNaviVersion;
    }

    /**
     * 设置pushdata 导航版本
     */
    public final void setPushDataNaviVersion(String pushDataNaviVersion) {
        this.pushDataNaviVersion = pushDataNaviVersion;
    }
}
