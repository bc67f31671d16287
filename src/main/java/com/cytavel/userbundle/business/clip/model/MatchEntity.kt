package com.cytavel.userbundle.business.clip.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** What the gateway matched a copied pin code (command) to: the activity and channel it belongs to. */
@Parcelize
data class MatchEntity(
    var command: String? = null,
    var activityCode: String? = null,
    var channelCode: String? = null
) : Parcelable
