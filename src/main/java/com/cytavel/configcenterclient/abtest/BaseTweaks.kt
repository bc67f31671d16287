package com.cytavel.configcenterclient.abtest

import android.content.Context
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.ConfigLogger
import com.cytavel.configcenterclient.ModuleConfigAccessor
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each key of the module holds a list of conditions, all of which must match:
 * [{"type": "versionRange", "value": {"minVersion": "3.0.0"}}, {"type": "percent", "value": "0.5"}]
 * The tweak is true when they all match, false at the first that does not, and a value-picking
 * condition (ABValue) gives the value it picked. The outcome of the draws is kept, so a user stays in
 * the group drawn for them until the key's conditions change; the conditions that draw nothing (app
 * version, city, phone number) are checked anew on every read, and a tweak they fail is not kept.
 */
abstract class BaseTweaks(
    context: Context,
    moduleCode: String,
    private val accessor: ModuleConfigAccessor
) {

    private val outcomes = context.getSharedPreferences("config_center_tweaks_$moduleCode", Context.MODE_PRIVATE)

    /**
     * The key under which an outcome is kept.
     */
    protected open fun outcomeKey(key: String): String = key

    fun <T> getTweak(key: String, defaultValue: T): Tweak<T> {
        val conditions = accessor.getString(key, null) ?: return Tweak(defaultValue, Tweak.Reason.DEFAULT)
        return try {
            val unmet = evaluate(conditions, draws = false).takeIf { it.value == false || it.reason != Tweak.Reason.CONDITION_MATCH }
            val kept = if (unmet == null) keptOutcome(key, conditions) else null
            val outcome = unmet ?: kept ?: evaluate(conditions, draws = true)
            if (outcome.reason != Tweak.Reason.CONDITION_MATCH) {
                return Tweak(defaultValue, outcome.reason)
            }
            val text = outcome.value.toString()
            if (kept == null && unmet == null) {
                val record = JSONObject().put("conditions", conditions).put("value", text)
                outcomes.edit().putString(outcomeKey(key), record.toString()).apply()
            }
            Tweak(ConfigCenterManager.jsonConverter.convert(text, defaultValue) ?: defaultValue, Tweak.Reason.CONDITION_MATCH)
        } catch (e: Exception) {
            ConfigLogger.e(ConfigCenterManager.TAG, "tweak $key has unreadable conditions: $e")
            Tweak(defaultValue, Tweak.Reason.DEFAULT)
        }
    }

    private fun keptOutcome(key: String, conditions: String): TweakValue? {
        val kept = outcomes.getString(outcomeKey(key), null)?.let { JSONObject(it) } ?: return null
        if (kept.getString("conditions") != conditions) {
            return null
        }
        return TweakValue(kept.getString("value"), Tweak.Reason.CONDITION_MATCH)
    }

    /** With [draws] false, the conditions that draw (percent, ABValue, multipleABValue) are skipped. */
    private fun evaluate(conditions: String, draws: Boolean): TweakValue {
        val list = JSONArray(conditions)
        var outcome = TweakValue(true, Tweak.Reason.CONDITION_MATCH)
        for (i in 0 until list.length()) {
            val condition = list.getJSONObject(i)
            if (!draws && condition.getString("type") in DRAWING_TYPES) continue
            val matcher = ConfigCenterManager.requireInstance().getConditionMatcher(condition.getString("type"))
            if (matcher == null || !matcher.isValid()) {
                return TweakValue(false, Tweak.Reason.CONDITION_LACK)
            }
            outcome = matcher.match(condition.get("value"))
            if (outcome.value == false || outcome.reason != Tweak.Reason.CONDITION_MATCH) {
                return outcome
            }
        }
        return outcome
    }

    private companion object {
        val DRAWING_TYPES = setOf("percent", "ABValue", "multipleABValue")
    }
}
