// Stands in for AMap's SCTX SDK: a route kept on the server for an order (as queried or calculated).
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public final class RouteData implements Parcelable {
    public String routeId;
    public String requestId;
    /** 2: the route was chosen during the trip (restored as it is); otherwise chosen before it. */
    public int carType;
    /** 1: main route, 2: alternative. */
    public int routeType;
    /** The navigation route data, JSON text. */
    public String routeData;
    public LatLng endPoint;

    public RouteData() {
    }

    private RouteData(Parcel in) {
        routeId = in.readString();
        requestId = in.readString();
        carType = in.readInt();
        routeType = in.readInt();
        routeData = in.readString();
        endPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(routeId);
        out.writeString(requestId);
        out.writeInt(carType);
        out.writeInt(routeType);
        out.writeString(routeData);
        out.writeParcelable(endPoint, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteData> CREATOR = new Creator<RouteData>() {
        @Override
        public RouteData createFromParcel(Parcel in) {
            return new RouteData(in);
        }

        @Override
        public RouteData[] newArray(int size) {
            return new RouteData[size];
        }
    };
}
