/*
 * Holds whether a transaction needs an examination, its URL and a cause code. The JSON key
 * "isNeedExamination" maps onto needExamination. Its parcel form holds only one int, so an
 * instance rebuilt from a parcel has default field values.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonProperty

class TransactionExamination() : Parcelable {
    var examinationUrl: String? = null

    @JsonProperty("isNeedExamination")
    var needExamination: Boolean? = false
    var examinationCause: Int? = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(1)
        }
    }

    companion object CREATOR : Parcelable.Creator<TransactionExamination> {
        override fun createFromParcel(parcel: Parcel): TransactionExamination {
            // Consumes the single int written by writeToParcel so the parcel's read position stays
            // aligned.
            parcel.readInt()
            return TransactionExamination()
        }

        override fun newArray(size: Int): Array<TransactionExamination?> {
            return arrayOfNulls(size)
        }
    }

}
