/*
 * Holds a comment count and a list of passenger comment entities. They are parceled as the count,
 * then the list size, then each entry in list order.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CommentPageDtoEntity(
        var count: Int = 0,
        var paxCommentDto: ArrayList<PaxCommentDtoEntity> = arrayListOf()
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        // The size is written before the entries so that createFromParcel knows how many entries
        // to read back; an empty list writes only 0.
        parcel.writeInt(paxCommentDto.size)
        paxCommentDto.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommentPageDtoEntity> {
        override fun createFromParcel(parcel: Parcel): CommentPageDtoEntity {
            val count = parcel.readInt()
            val commentDtoSize = parcel.readInt()
            val commentDtoList = ArrayList<PaxCommentDtoEntity>(commentDtoSize)
            for (index in 0 until commentDtoSize) {
                // Each entry is rebuilt by PaxCommentDtoEntity's own creator, which has to read
                // exactly what its writeToParcel wrote, because the parcel is read in sequence.
                commentDtoList.add(PaxCommentDtoEntity.CREATOR.createFromParcel(parcel))
            }
            return CommentPageDtoEntity(count, commentDtoList)
        }

        override fun newArray(size: Int): Array<CommentPageDtoEntity?> {
            return arrayOfNulls(size);
        }

    }
}
