// Stands in for AMap's SCTX SDK: the answer to the query of the passenger's AOS user info (code 10000 or 0 is
// success).
package com.amap.sctx.request.aosUserInfo;

import android.os.Parcel;
import android.os.Parcelable;

public final class AosUserInfoResult implements Parcelable {
    public int code;
    /** The passenger's device id. */
    public String adiu;

    public AosUserInfoResult(int code, String adiu) {
        this.code = code;
        this.adiu = adiu;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(adiu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AosUserInfoResult> CREATOR = new Creator<AosUserInfoResult>() {
        @Override
        public AosUserInfoResult createFromParcel(Parcel in) {
            return new AosUserInfoResult(in.readInt(), in.readString());
        }

        @Override
        public AosUserInfoResult[] newArray(int size) {
            return new AosUserInfoResult[size];
        }
    };
}
