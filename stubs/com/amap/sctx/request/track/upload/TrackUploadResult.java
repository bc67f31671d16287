// Stands in for AMap's SCTX SDK: the answer to an upload of the driver's track (code 0 is success).
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

public final class TrackUploadResult implements Parcelable {
    public int code;
    public String message;

    public TrackUploadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackUploadResult> CREATOR = new Creator<TrackUploadResult>() {
        @Override
        public TrackUploadResult createFromParcel(Parcel in) {
            return new TrackUploadResult(in.readInt(), in.readString());
        }

        @Override
        public TrackUploadResult[] newArray(int size) {
            return new TrackUploadResult[size];
        }
    };
}
