/*
 * Holds a name and phone pair. Jackson fills it and skips unknown properties, and Android can pass
 * it in a Parcel through the CREATOR companion.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class EmergencyContact(
    var name: String? = "",
    var phone: String? = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes name and then phone; createFromParcel reads them back in that same order, so both
     * must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
    }

    companion object CREATOR : Parcelable.Creator<EmergencyContact> {
        override fun createFromParcel(parcel: Parcel): EmergencyContact {
            return EmergencyContact(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<EmergencyContact?> {
            return arrayOfNulls(size)
        }
    }
}
