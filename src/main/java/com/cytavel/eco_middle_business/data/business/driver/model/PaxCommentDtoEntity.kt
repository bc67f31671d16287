/*
 * Pairs an integer index with a passenger comment string. It is parsed from JSON with unknown keys
 * ignored, and it is sent through Android Parcels with the index written first and the comment
 * second.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PaxCommentDtoEntity(
        var index: Int = 0,
        var comment: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(comment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaxCommentDtoEntity> {
        override fun createFromParcel(parcel: Parcel): PaxCommentDtoEntity {
            // Must read the int before the string, matching writeToParcel; the !! throws if the
            // comment was read back as null.
            return PaxCommentDtoEntity(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PaxCommentDtoEntity?> {
            return arrayOfNulls(size)
        }
    }

}
