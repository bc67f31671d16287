/*
 * Holds a plate number and two optional nested configs. Jackson builds it from JSON and skips
 * unknown fields. Android Parcels carry it by writing and reading the fields in one fixed order,
 * with each nested config handling its own fields.
 */
package com.cytavel.middle.securitycenter.entity

import android.os.Parcel
import android.os.Parcelable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CarCertEntity(var plateNum: String? = "", var videoConfig: VideoConfig? = null, var videoTextConfig: VideoTextConfig? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(plateNum)
        // An int flag comes before each nested config: 0 for null, 1 for present. This tells
        // createFromParcel whether to call that config's CREATOR or leave it null.
        if (null == videoConfig) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            videoConfig!!.writeToParcel(parcel, flags)
        }
        if (null == videoTextConfig) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            videoTextConfig!!.writeToParcel(parcel, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CarCertEntity> {
            override fun createFromParcel(parcel: Parcel): CarCertEntity {
                // Reads in exactly the order written: plate string, then flag and video config,
                // then flag and text config. Any mismatch would shift every later read.
                return CarCertEntity(parcel.readString(),
                        if (0 == parcel.readInt()) null else VideoConfig.CREATOR.createFromParcel(parcel),
                        if (0 == parcel.readInt()) null else VideoTextConfig.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<CarCertEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
