package com.cytavel.middle.securitycenter.entity

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Trip details as four nullable strings: driver name, plate, model and colour. They are written to
 * a Parcel in declaration order and rebuilt by CREATOR in that same order.
 */
data class JourneyInfo(var divername: String? = "", var vehiclePlateNum: String? = "", var vehicleModelName: String? = "", var vehicleColor: String? = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(divername)
        parcel.writeString(vehiclePlateNum)
        parcel.writeString(vehicleModelName)
        parcel.writeString(vehicleColor)
    }

    /**
     * 是否至少有一项行程关键信息（司机名、车牌、车型、车色）不为空
     */
    fun isUseful(): Boolean {
        // TextUtils.isEmpty treats null and "" alike. With all four fields null or empty the
        // result is false. Setting only vehicleColor to "red" makes it true.
        return (!TextUtils.isEmpty(divername) || !TextUtils.isEmpty(vehiclePlateNum) || !TextUtils.isEmpty(vehicleModelName) || !TextUtils.isEmpty(vehicleColor))
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<JourneyInfo> {
            override fun createFromParcel(parcel: Parcel): JourneyInfo {
                // The four reads fill the constructor parameters in order. Reordering fields in
                // writeToParcel without changing this line would swap values between fields.
                return JourneyInfo(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<JourneyInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
