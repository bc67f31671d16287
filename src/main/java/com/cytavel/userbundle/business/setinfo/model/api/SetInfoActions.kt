package com.cytavel.userbundle.business.setinfo.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Save the uploaded head image's URL to the profile. */
@ActionValue("user.account.setHeadPhoto")
class SetHeadPhotoAction(var headPortrait: String? = null) : BaseApiModel()

/** The student-certification entry for the user's place. */
@ActionValue("user.account.setInfoConfig")
class SetInfoConfigRequest : BaseApiModel() {
    var adCode: String? = null
    var cityCode: String? = null
    var lat: String? = null
    var lng: String? = null
}
