package com.cytavel.bundlelibrary.phWeb.util

import com.cytavel.configcenterclient.ConfigCenterManager

/** Whether web pages take their settings from the config center (only when the config center is on). */
object WebConfigCenter {
    @JvmStatic
    fun isEnabled(): Boolean = ConfigCenterManager.isEnabled()
}
