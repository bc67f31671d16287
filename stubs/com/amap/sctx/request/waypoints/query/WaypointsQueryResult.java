// Stands in for AMap's SCTX SDK: the order's waypoints and end points as last set on the server, each list with
// the time it was set. Points travel as "lng,lat;lng,lat"; the end points list the start (first) and end (last).
package com.amap.sctx.request.waypoints.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.utils.CommonUtils;

import java.util.List;

public final class WaypointsQueryResult implements Parcelable {
    private final String waypointsInfo;
    private final String endpointsInfo;
    public final String waypointsTime;
    public final String endpointsTime;
    public final List<LatLng> waypoints;
    public final List<LatLng> endpoints;

    public WaypointsQueryResult(String waypointsInfo, String waypointsTime, String endpointsInfo,
            String endpointsTime) {
        this.waypointsInfo = waypointsInfo;
        this.waypointsTime = waypointsTime;
        this.endpointsInfo = endpointsInfo;
        this.endpointsTime = endpointsTime;
        this.waypoints = CommonUtils.parseLatLngList(waypointsInfo);
        this.endpoints = CommonUtils.parseLatLngList(endpointsInfo);
    }

    public String getWaypointsInfo() {
        return waypointsInfo;
    }

    public String getEndpointsInfo() {
        return endpointsInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(waypointsInfo);
        out.writeString(waypointsTime);
        out.writeString(endpointsInfo);
        out.writeString(endpointsTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaypointsQueryResult> CREATOR = new Creator<WaypointsQueryResult>() {
        @Override
        public WaypointsQueryResult createFromParcel(Parcel in) {
            return new WaypointsQueryResult(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public WaypointsQueryResult[] newArray(int size) {
            return new WaypointsQueryResult[size];
        }
    };
}
