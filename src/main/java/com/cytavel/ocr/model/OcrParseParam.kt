/*
 * Carries OCR request options between Android components as a Parcelable. writeToParcel and
 * CREATOR must use the same order: three strings, then a flag Int, then the uploadType value only
 * when the flag is 1.
 */
package com.cytavel.ocr.model

import android.os.Parcel
import android.os.Parcelable

class OcrParseParam(
    var needPersuad: String? = null,
    var bizScene: String? = null,
    var callbackId: String? = null,
    var uploadType: Int? = 3
) : Parcelable
{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(needPersuad)
        parcel.writeString(bizScene)
        parcel.writeString(callbackId)
        // The leading 1 or 0 records whether uploadType is present, so null survives the round
        // trip; for example, 4 is written as 1 then 4.
        uploadType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OcrParseParam> {
            override fun createFromParcel(parcel: Parcel): OcrParseParam {
                return OcrParseParam(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<OcrParseParam?> {
                return arrayOfNulls(size)
            }
        }
    }


}
