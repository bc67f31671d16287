// Stands in for AMap's SCTX SDK: the answer to a route query (errcode 10000 is success).
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

public final class RouteQueryResult implements Parcelable {
    public int errcode;
    public String errmsg;
    public String errdetail;
    public RouteData data;

    public RouteQueryResult() {
    }

    private RouteQueryResult(Parcel in) {
        errcode = in.readInt();
        errmsg = in.readString();
        errdetail = in.readString();
        data = in.readParcelable(RouteData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errcode);
        out.writeString(errmsg);
        out.writeString(errdetail);
        out.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteQueryResult> CREATOR = new Creator<RouteQueryResult>() {
        @Override
        public RouteQueryResult createFromParcel(Parcel in) {
            return new RouteQueryResult(in);
        }

        @Override
        public RouteQueryResult[] newArray(int size) {
            return new RouteQueryResult[size];
        }
    };
}
