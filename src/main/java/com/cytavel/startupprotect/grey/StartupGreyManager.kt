package com.cytavel.startupprotect.grey

import android.content.Context
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.abtest.Tweak
import com.cytavel.startup.TaskDispatcher

/** Where a grey switch's live value comes from. */
interface IGreyConfig {
    /** The switch's value in [group], or null while nothing decides it. */
    fun getGreyValue(group: String, key: String): String?
}

/**
 * The config center's grey releases: in the default group the "grayRelease" tweak, once its conditions matched;
 * in another group that module's plain value.
 */
class ConfigCenterGreyWrapper : IGreyConfig {
    override fun getGreyValue(group: String, key: String): String? {
        val manager = runCatching { ConfigCenterManager.requireInstance() }.getOrNull() ?: return null
        if (group != StartupGreyManager.DEFAULT_GROUP) return manager.getModuleAccessor(group).getString(key, null)
        val tweak = manager.greyTweaks.getTweak<String?>(key, null)
        return if (tweak.getReason() == Tweak.Reason.CONDITION_MATCH) tweak.getValue() else null
    }
}

/**
 * Grey switches read early in a screen's or the app's start, before the config center may have its values: a
 * live value is kept, so a later start that finds none yet can use the one from before.
 */
object StartupGreyManager {
    const val DEFAULT_GROUP = "grayRelease"
    private const val PREFS = "startup_grey"

    class GreyMessage(val group: String, val key: String, val config: IGreyConfig? = null)

    /** A query's answer: [value] is the live value, null when the config had none. */
    class GreyResult(val message: GreyMessage, val value: String?)

    @JvmStatic
    fun getDefaultGroup(): String = DEFAULT_GROUP

    @JvmStatic
    fun newMessage(): GreyMessage = GreyMessage(DEFAULT_GROUP, "")

    @JvmStatic
    fun buildMessage(group: String, key: String): GreyMessage = GreyMessage(group, key)

    @JvmStatic
    fun withKey(message: GreyMessage, key: String): GreyMessage = GreyMessage(message.group, key, message.config)

    @JvmStatic
    fun withConfig(message: GreyMessage, config: IGreyConfig): GreyMessage = GreyMessage(message.group, message.key, config)

    @JvmStatic
    fun queryGrey(message: GreyMessage, config: IGreyConfig): GreyResult = query(withConfig(message, config))

    /** The switch as a boolean: live value, else (with [useCache]) the kept one, else [defaultValue]. */
    @JvmStatic
    fun getBooleanValue(result: GreyResult?, useCache: Boolean, defaultValue: Boolean): Boolean? {
        result ?: return defaultValue
        val text = result.value ?: if (useCache) prefs()?.getString(cacheKey(result.message), null) else null
        return text?.let { toBoolean(it) } ?: defaultValue
    }

    @JvmStatic
    fun isGreyOpen(message: GreyMessage, useCache: Boolean, defaultValue: Boolean): Boolean? =
        getBooleanValue(query(message), useCache, defaultValue)

    private fun query(message: GreyMessage): GreyResult {
        val live = message.config?.getGreyValue(message.group, message.key)
        if (live != null) prefs()?.edit()?.putString(cacheKey(message), live)?.apply()
        return GreyResult(message, live)
    }

    private fun toBoolean(text: String): Boolean? = when (text.trim().lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }

    private fun cacheKey(message: GreyMessage) = "${message.group}:${message.key}"

    private fun prefs() = runCatching { TaskDispatcher.getApplication() }.getOrNull()
        ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
