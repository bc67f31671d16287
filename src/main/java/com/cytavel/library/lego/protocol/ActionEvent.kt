/*
 * Carries an action name and an optional Bundle across Parcel boundaries. The secondary
 * constructor reads the fields in the same order that writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.cytavel.library.lego.protocol

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class ActionEvent(var action: String? = null, var bundle: Bundle? = null) :
        Parcelable {

    /**
     * Reads the string first and then the Bundle, which matches the write order in writeToParcel.
     * Changing one order without the other would misread the parcel.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readParcelable<Bundle>(Bundle::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(action)
        writeParcelable(bundle, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionEvent> = object : Parcelable.Creator<ActionEvent> {
            override fun createFromParcel(source: Parcel): ActionEvent =
                    ActionEvent(
                            source
                    )

            override fun newArray(size: Int): Array<ActionEvent?> = arrayOfNulls(size)
        }

        const val LOAD_END = "LOAD_END_ACTION"
    }
}
