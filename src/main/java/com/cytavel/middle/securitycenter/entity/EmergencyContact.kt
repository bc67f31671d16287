/*
 * An emergency contact made of a name and a phone. It is read from JSON with unknown fields
 * ignored and goes through Parcels as two strings.
 */
package com.cytavel.middle.securitycenter.entity

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 紧急联系人实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EmergencyContact(var name: String? = "", var phone: String? = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<EmergencyContact> {
            override fun createFromParcel(parcel: Parcel): EmergencyContact {
                // Arguments are evaluated left to right. So the first string read fills name and
                // the second fills phone, matching the write order above.
                return EmergencyContact(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<EmergencyContact?> {
                return arrayOfNulls(size)
            }
        }
    }


}
