package com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An account found for an ID card number or a phone number, with its private parts masked by the
 * server: userStatus 0/1 means the phone number still signs in; certStatus 0 means not real-named.
 */
@Parcelize
class AccountDesensitizationInfo(
    var encryptUid: String? = null,
    var nickName: String? = null,
    var headPortrait: String? = null,
    var mobilePhone: String? = null,
    var personalId: String? = null,
    var certStatus: Int? = null,
    var userStatus: Int? = null
) : Parcelable
