package com.cytavel.atlas.application.task.asyn

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.startup.task.MainTask

/** Tells the map and location SDKs whether the user agreed to the privacy policy; they refuse to work until then. */
class MapTask(val isRelease: Boolean) : MainTask() {

    override fun run() {
        val agreed = PrivacyUtils.isPrivacyAgreed(mContext)
        MapsInitializer.updatePrivacyShow(mContext, true, true)
        MapsInitializer.updatePrivacyAgree(mContext, agreed)
        AMapLocationClient.updatePrivacyShow(mContext, true, true)
        AMapLocationClient.updatePrivacyAgree(mContext, agreed)
    }
}
