package com.cytavel.userbundle.business.vip.refactory.rightdetail.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A coupon a member right grants. */
@Parcelize
data class CouponEntity(var name: String? = null, var guid: String? = null) : Parcelable
