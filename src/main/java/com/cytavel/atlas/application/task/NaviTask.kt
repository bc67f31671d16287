package com.cytavel.atlas.application.task

import com.amap.api.navi.NaviSetting
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.startup.task.MainTask

/** Tells the navigation SDK whether the user agreed to the privacy policy; it refuses to work until then. */
class NaviTask : MainTask() {

    override fun run() {
        NaviSetting.updatePrivacyShow(mContext, true, true)
        NaviSetting.updatePrivacyAgree(mContext, PrivacyUtils.isPrivacyAgreed(mContext))
    }
}
