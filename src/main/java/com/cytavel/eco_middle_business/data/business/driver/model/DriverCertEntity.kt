/*
 * Holds one certification item's display text and status, passes it between Android components as
 * a Parcelable, and ignores unknown JSON fields when Jackson reads it.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverCertEntity(
        var icon: String? = "",//图标
        var mainTitle: String? = "",//主要标题
        var subTitle: String? = "",//副标题
        var status: String? = "",//状态
        var statusDesc: String? = ""//文本状态描述
) : Parcelable {
    /**
     * Reads the five strings in the order writeToParcel writes them; changing the order on either
     * side swaps fields, and a null that was written comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(mainTitle)
        parcel.writeString(subTitle)
        parcel.writeString(status)
        parcel.writeString(statusDesc)
    }

    /**
     * Returns 0 because nothing special, such as a file descriptor, is written.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DriverCertEntity> {
        override fun createFromParcel(parcel: Parcel) = DriverCertEntity(parcel)

        override fun newArray(size: Int) = arrayOfNulls<DriverCertEntity?>(size)
    }
}
