/*
 * Carries one driver summary entry as five text values and lets Android pass it between components
 * through a Parcel, besides being Serializable. writeToParcel and CREATOR.createFromParcel must
 * agree on field order, because a Parcel stores values by position with no names.
 */
package com.cytavel.userbundle.business.traveldata.model.entity

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TravelDataDriverSummaryInfoTree(
    var name: String = "",
    var text: String = "",
    var num: String = "",
    var iconUrl: String = "",
    var tips: String = ""
) : Parcelable, Serializable {

    /**
     * Writes name, text, num, iconUrl, tips in constructor order; reordering here needs the same
     * change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(text)
        parcel.writeString(num)
        parcel.writeString(iconUrl)
        parcel.writeString(tips)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TravelDataDriverSummaryInfoTree> = object : Parcelable.Creator<TravelDataDriverSummaryInfoTree> {
            override fun createFromParcel(parcel: Parcel): TravelDataDriverSummaryInfoTree {
                // Reads the five strings back in write order; !! throws if the parcel holds a null
                // string where one was expected.
                return TravelDataDriverSummaryInfoTree(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<TravelDataDriverSummaryInfoTree?> {
                return arrayOfNulls(size)
            }
        }
    }
}
