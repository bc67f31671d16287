// Stands in for AMap's SCTX SDK: a passenger location answer as the long connection delivers it.
package com.amap.sctx.request.userinfo.query;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserInfoQueryWrapper implements Parcelable {
    public UserInfoQueryResult result;

    public UserInfoQueryWrapper(UserInfoQueryResult result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(result, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfoQueryWrapper> CREATOR = new Creator<UserInfoQueryWrapper>() {
        @Override
        public UserInfoQueryWrapper createFromParcel(Parcel in) {
            return new UserInfoQueryWrapper(
                    in.<UserInfoQueryResult>readParcelable(UserInfoQueryResult.class.getClassLoader()));
        }

        @Override
        public UserInfoQueryWrapper[] newArray(int size) {
            return new UserInfoQueryWrapper[size];
        }
    };
}
