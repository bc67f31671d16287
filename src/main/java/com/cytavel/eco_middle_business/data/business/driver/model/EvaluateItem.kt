/*
 * Holds one evaluation entry's text and the number of times it was chosen. It is read from JSON
 * with unknown keys ignored, and it is passed between Android components as a Parcelable.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Description  : 评价条目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EvaluateItem(
        //评价条目名称
        var content: String = "",
        //评价条目被选次数
        var count: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EvaluateItem> {
        override fun createFromParcel(parcel: Parcel): EvaluateItem {
            // Reads content and then count, which is the same order writeToParcel writes them in.
            return EvaluateItem(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<EvaluateItem?> {
            return arrayOfNulls(size)
        }
    }

}
