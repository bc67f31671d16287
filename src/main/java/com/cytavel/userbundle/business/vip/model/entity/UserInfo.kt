package com.cytavel.userbundle.business.vip.model.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The member's name and avatar; sex 0 man, 1 woman, else neutral (avatar when there is no picture). */
@Parcelize
data class UserInfo(var nickName: String? = null, var headPortrait: String? = null, var sex: Int = -1) : Parcelable
