/*
 * Carries the inputs of a route calculation: start and end points fixed at construction, plus an
 * optional start ID, end ID, order ID and car info set afterwards. RouteCalcRequest reads each
 * getter and leaves null or empty values out of its query.
 */
package com.amap.sctx.request.selectroute.query;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.CarInfo;

/**
 * <p>
 * Description:路线Request所需参数类
 */
public final class RouteParams {
    private LatLng start;// 起点
    private LatLng end;// 终点
    private String startId;// 起点ID
    private String endId;// 终点ID
    private String orderId;//OrderId
    private CarInfo carInfo; //车辆信息

    /**
     * Either point may be null, and RouteCalcRequest then sends no coordinate for it.
     */
    public RouteParams(LatLng mStart, LatLng mEnd) {
        this.start = mStart;
        this.end = mEnd;
    }

    public final LatLng getStart() {
        return this.start;
    }

    public final CarInfo getCarInfo() {
        return this.carInfo;
    }

    public final void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public final void setStartId(String ID) {
        this.startId = ID;
    }

    public final String getStartId() {
        return this.startId;
    }

    public final void setEndId(String ID) {
        this.endId = ID;
    }

    public final LatLng getEnd() {
        return this.end;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getEndId() {
        return this.endId;
    }

    public final String getOrderId() {return this.orderId;}

}
