/*
 * Carries an indexed text tag between Android components by writing the index and then the content
 * to a Parcel, and reading them back in that same order.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

data class BusinessTag(var index: Int = 0, var content: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessTag> {
        override fun createFromParcel(parcel: Parcel): BusinessTag {
            // Reads must follow the write order in writeToParcel, int first and then string, or
            // the fields come back misaligned.
            var index = parcel.readInt()
            var content = parcel.readString()
            return BusinessTag(index, content)
        }

        override fun newArray(size: Int): Array<BusinessTag?> {
            return arrayOfNulls(size)
        }
    }
}
