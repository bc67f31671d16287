/*
 * Holds a travel scene's city, weather, identity labels, registration dates, share titles and
 * tags, QR code and default tabs, and writes them to a Parcel field by field. Each optional share
 * tag is preceded by an int flag, so the reader knows whether to rebuild a tag or return null.
 * createFromParcel must read exactly the sequence writeToParcel writes.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TravelDataSceneInfo(
    var centralCityUrl: String = "", //城市url
    var weather: String = "", //天气
    var userIdentity: MutableList<String> = mutableListOf(), //标签列表
    var userRegisterDate: String = "", //乘客注册日期
    var driverRegisterDate: String = "", //司机注册日期
    var headImageUrl: String = "", //头像url
    var driverShareTitle: String = "", //司机分享文案
    var userShareTitle: String = "", //乘客分享文案
    var driverShareTag: TravelDataSceneShareTag? = null, //司机分享标签
    var userShareTag: TravelDataSceneShareTag? = null, //乘客分享标签
    var shareQRCode: String = "",//分享二维码
    var userDefaultTab: String = "", //乘客默认选项卡
    var driverDefaultTab: String = ""//司机默认选项卡
) : Parcelable, Serializable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(centralCityUrl)
        parcel.writeString(weather)
        // The list is written with its length, so createStringArrayList can rebuild it, and an
        // empty list comes back empty.
        parcel.writeStringList(userIdentity)
        parcel.writeString(userRegisterDate)
        parcel.writeString(driverRegisterDate)
        parcel.writeString(headImageUrl)
        parcel.writeString(driverShareTitle)
        parcel.writeString(userShareTitle)
        // Inside apply, this is the tag: null writes only 0, otherwise 1 followed by the tag's own
        // fields, which TravelDataSceneShareTag.CREATOR reads back.
        driverShareTag.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                writeToParcel(parcel, flags)
            }
        }
        userShareTag.apply {
            if (this == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                writeToParcel(parcel, flags)
            }
        }
        // These three strings follow both tag blocks, so if a tag's write and its CREATOR's read
        // disagree in length, every later value shifts.
        parcel.writeString(shareQRCode)
        parcel.writeString(userDefaultTab)
        parcel.writeString(driverDefaultTab)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TravelDataSceneInfo> = object : Parcelable.Creator<TravelDataSceneInfo> {
            override fun createFromParcel(parcel: Parcel): TravelDataSceneInfo {
                // Arguments run in write order; a flag read as 0 yields null, and any other value
                // parses the tag from the following bytes.
                return TravelDataSceneInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null
                    else TravelDataSceneShareTag.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null
                    else TravelDataSceneShareTag.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<TravelDataSceneInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
