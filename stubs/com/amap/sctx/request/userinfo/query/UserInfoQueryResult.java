// Stands in for AMap's SCTX SDK: the answer to the query of the passenger's location.
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public final class UserInfoQueryResult implements Parcelable {
    /** Where the passenger is. */
    public LatLng userInfo;

    public UserInfoQueryResult(LatLng userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(userInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoQueryResult> CREATOR = new Creator<UserInfoQueryResult>() {
        @Override
        public UserInfoQueryResult createFromParcel(Parcel in) {
            return new UserInfoQueryResult(in.<LatLng>readParcelable(LatLng.class.getClassLoader()));
        }

        @Override
        public UserInfoQueryResult[] newArray(int size) {
            return new UserInfoQueryResult[size];
        }
    };
}
