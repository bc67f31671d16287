package com.cytavel.atlas.application.task

import com.cytavel.abtest.core.config.ILocationInfo
import com.cytavel.abtest.core.config.IUserInfo
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.mapbundle.LocationManager

/** The city of the last location, for experiments targeted by city. */
class AbTestLocationInfo : ILocationInfo {
    override fun getCityCode(): String? = LocationManager.getInstance().cityCode

    override fun getAdCode(): String? = LocationManager.getInstance().adCode
}

/** The signed-in user, for experiments split by user. */
class AbTestUserInfo : IUserInfo {
    override fun getUserGuid(): String? = DBAccessor.getInstance().userAccessor.userGuid
}

/** Experiments split by user are fetched again for the user who signs in, or for no user after a logout. */
class LoginOrOutListener : LoginOrOutReceiver.OnLoginOrOutListener {
    override fun onLoginSuccess() = LocationManager.loadAbTestConfig()

    override fun onLogoutSuccess() = LocationManager.loadAbTestConfig()
}
