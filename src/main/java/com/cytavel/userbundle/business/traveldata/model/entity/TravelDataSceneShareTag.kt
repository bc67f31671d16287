/*
 * Carries a share card tag between screens, either as a Parcelable or as a Serializable.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 分享标签: the share card's tag (guid, name).
 */
data class TravelDataSceneShareTag(
    var guid: String = "",
    var name: String = ""
) : Parcelable, Serializable {

    /**
     * The fields are written guid first, then name, and createFromParcel reads them back in the
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TravelDataSceneShareTag> = object : Parcelable.Creator<TravelDataSceneShareTag> {
            // A null read back becomes "", so both fields stay non-null.
            override fun createFromParcel(parcel: Parcel) =
                TravelDataSceneShareTag(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<TravelDataSceneShareTag?> = arrayOfNulls(size)
        }
    }
}
