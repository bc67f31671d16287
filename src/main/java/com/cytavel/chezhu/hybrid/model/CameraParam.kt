/*
 * Carries the options for opening the native camera between Android components as a Parcelable.
 * writeToParcel and createFromParcel must handle the six fields in the same order, from type to
 * bizScene, because a Parcel is read by position. Adding a field means changing both methods.
 */
package com.cytavel.chezhu.hybrid.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 调用拍照原生功能返回
 */
data class CameraParam(
    var type: String = "",
    var showAlbum: String? = null,//是否显示打开相册0不显示，1显示
    var showFrame: String? = null,//是否显示框0不显示；1显示
    var cropRatio: Float? = null,//裁剪比例
    var subjectText: String? = null,//主体
    var bizScene: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CameraParam> {
        override fun createFromParcel(parcel: Parcel): CameraParam {
            return CameraParam(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CameraParam?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(showAlbum)
        parcel.writeString(showFrame)
        // The nullable cropRatio is written as an int flag, 0 for null and 1 for present. The
        // float follows only when present, and createFromParcel reads the same flag first.
        if (cropRatio == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(cropRatio!!)
        }
        parcel.writeString(subjectText)
        parcel.writeString(bizScene)
    }

    override fun describeContents(): Int {
        return 0
    }
}
