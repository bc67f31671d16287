package com.cytavel.userbundle.utils

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.abtest.Tweak

/** The user module's switches in the config centre. */
object UserConfigCenterManagerHolder {
    /** The screenshot help popup's experiment (on unless it says otherwise); null before the config centre starts. */
    @JvmStatic
    fun getScreenShotTweak(): Tweak<Boolean>? = try {
        ConfigCenterManager.requireInstance().abTweaks.getTweak("user_screenshot_help", true)
    } catch (e: RuntimeException) {
        null
    }
}
