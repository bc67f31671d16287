/*
 * Reports the message settings pages' page views, exposures and button clicks through HiUBT, all
 * under one category and page. Each public method picks a fixed element name and passes its values
 * as business info pairs to one shared track step.
 */
package com.cytavel.userbundle.business.setting.messagesetting.helper

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

/** The message settings pages' events (category usr, page usr_message_setting). */
object MessageSettingTrackHelper {
    private const val CATEGORY = "usr"
    private const val PAGE = "usr_message_setting"

    private fun track(event: BaseUbtEvent, vararg info: Pair<String, String?>) {
        // Null values are sent as empty strings; each pair is added before the event is tracked.
        info.forEach { event.putBusinessInfo(it.first, it.second.orEmpty()) }
        HiUBT.getInstance().track(event)
    }

    private fun click(button: String, vararg info: Pair<String, String?>) = track(ClickButtonEvent(CATEGORY, PAGE, button), *info)

    /**
     * The module name fills two arguments, with 1 as the last.
     */
    private fun expose(module: String, vararg info: Pair<String, String?>) = track(ExposeEvent(CATEGORY, PAGE, module, module, 1), *info)

    fun trackPageShow() = track(PageViewEvent(CATEGORY, PAGE))

    fun trackPageExit() = track(PageViewOutEvent(CATEGORY, PAGE))

    fun trackBackClick() = click("usr_message_setting_back")

    fun trackExampleClick() = click("usr_message_setting_example")

    fun trackAppCloseGuideClick() = click("usr_message_setting_app_close_guide")

    fun trackAppOpenGuideClick() = click("usr_message_setting_app_open_guide")

    fun trackPushDialogShow() = expose("usr_message_setting_push_dialog")

    /**
     * Item and switch events name the kind under "name"; toast, push switch and item exposure
     * events use "key".
     */
    fun trackClick(name: String?, status: String?) = click("usr_message_setting_item", "name" to name, "status" to status)

    fun trackSwitchClick(name: String?, status: String?) = click("usr_message_setting_switch", "name" to name, "status" to status)

    fun trackToastSwitchClick(key: String?, status: String?) = click("usr_message_setting_toast_switch", "key" to key, "status" to status)

    fun trackPushSwitchClick(key: String?, status: String?) = click("usr_message_setting_push_switch", "key" to key, "status" to status)

    /**
     * Shares its element name with trackSwitchClick; only the event type tells the two apart.
     */
    fun trackSwitchExpose(name: String?, status: String?) = expose("usr_message_setting_switch", "name" to name, "status" to status)

    fun trackItemExposure(key: String?, status: String?) = expose("usr_message_setting_item", "key" to key, "status" to status)
}
