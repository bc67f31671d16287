/*
 * A badge with a name and an icon URL that can be passed both as a Parcelable and as a
 * Serializable.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 旅行数据司机详情徽章
 */
data class TravelDataDriverSummaryInfoBadge(var name:String = "",var iconUrl:String = ""):Parcelable, Serializable {
    /**
     * Writes name, then iconUrl; createFromParcel reads them back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TravelDataDriverSummaryInfoBadge> = object : Parcelable.Creator<TravelDataDriverSummaryInfoBadge> {
            // A null string read from the parcel becomes empty, the same as the constructor
            // defaults.
            override fun createFromParcel(parcel: Parcel) =
                TravelDataDriverSummaryInfoBadge(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<TravelDataDriverSummaryInfoBadge?> = arrayOfNulls(size)
        }
    }
}
