/*
 * Resolves dotted or bracketed path expressions against a wrapped value made of maps, lists and
 * org.json objects and arrays, and returns the result as a SafeMap. query validates and splits the
 * expression, then either hands a LOCAL path to LocalMethodBridge or walks the segments in
 * resolvePath. An optional scope name lets a leading segment that names the current scope be
 * skipped. putTimeParts fills a lazily created map of formatted timer parts that an MC_TIMER
 * segment reads.
 */
package com.cytavel.magiccube.v2.data

import com.cytavel.magiccube.utils.UIUtils
import com.cytavel.magiccube.v2.configs.Constants
import com.cytavel.magiccube.v2.template.Grammar
import org.json.JSONArray
import org.json.JSONObject

open class Data(val data: Any?) {
    /**
     * Set through setScopeName; when it is null or blank, no segment is skipped.
     */
    var scope: String? = null

    /**
     * Stays null until the first putTimeParts call, so an MC_TIMER segment before then yields
     * null.
     */
    private var timeValues: HashMap<String, Any>? = null

    /**
     * Each non-blank segment steps one level deeper. A non-numeric index becomes -1 and reads
     * null, and once the value is null or a scalar, every later segment also gives null. With
     * scope item, the path item.name reads data[name].
     */
    private fun resolvePath(path: List<String>): SafeMap {
        var value: Any? = data

        path.forEachIndexed { index, key ->
            if (key.isNotBlank()) {
                // 首段与作用域名相同时跳过，直接从当前数据开始取值
                when {
                    scope.isNullOrBlank()
                            || key != scope
                            || index != 0 -> {
                        when (key) {
                            "MC_TIMER" -> {
                                // MC_TIMER replaces the current value at any position rather than
                                // indexing into it.
                                value = timeValues
                            }
                            else -> {
                                value = when (value) {
                                    is Map<*, *> -> {
                                        (value as Map<*, *>).get(key)
                                    }
                                    is JSONObject -> {
                                        (value as JSONObject).opt(key)
                                    }
                                    is List<*> -> {
                                        (value as List<*>).getOrNull(key.toIntOrNull() ?: -1)
                                    }
                                    is JSONArray -> {
                                        (value as JSONArray).opt(key.toIntOrNull() ?: -1)
                                    }
                                    else -> {
                                        null
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return SafeMap(value)
    }

    fun setScopeName(scopeName: String?) {
        scope = scopeName
    }

    /**
     * Splits sum milliseconds into parts formatted by UIUtils.formatNumber. A datetime type stores
     * day, hour, minute and second, so 90,061,000 ms gives 1, 1, 1, 1; any other type folds days
     * into hours and gives 25, 1, 1. Entries persist across calls, so a day written earlier stays
     * after a non-datetime call.
     */
    fun putTimeParts(type: String, sum: Long) {
        (timeValues ?: HashMap<String, Any>().apply { timeValues = this }).run {
            when (type) {
                "datetime" -> {
                    val dayMills: Long = (1_000 * 60 * 60 * 24)
                    val day = sum / dayMills
                    val hourMills: Long = (1_000 * 60 * 60)
                    val hour = (sum - day * dayMills) / hourMills
                    val minuteMills: Long = (1_000 * 60)
                    val minute = (sum - hour * hourMills - day * dayMills) / minuteMills
                    val secondMills: Long = (1_000)
                    val second = (sum - minute * minuteMills - hour * hourMills - day * dayMills) / secondMills

                    this["day"] = UIUtils.formatNumber(day)
                    this["hour"] = UIUtils.formatNumber(hour)
                    this["minute"] = UIUtils.formatNumber(minute)
                    this["second"] = UIUtils.formatNumber(second)
                }
                else -> {
                    val hourMills: Long = (1_000 * 60 * 60)
                    val hour = sum / hourMills
                    val minuteMills: Long = (1_000 * 60)
                    val minute = (sum - hour * hourMills) / minuteMills
                    val secondMills: Long = (1_000)
                    val second = (sum - minute * minuteMills - hour * hourMills) / secondMills

                    this["hour"] = UIUtils.formatNumber(hour)
                    this["minute"] = UIUtils.formatNumber(minute)
                    this["second"] = UIUtils.formatNumber(second)
                }
            }
        }
    }

    fun query(expression: String?): SafeMap {
        if (expression.isNullOrBlank() || !Grammar.isValid(expression)) {
            return Constants.emptySafeMap()
        }

        val path = when {
            // Brackets become dots before normalizing, so a[0].b walks a, 0, b.
            expression.contains("[") -> {
                Grammar.normalize(expression.replace("[", ".").replace("]", ""))
                        .split(".")
            }
            else -> {
                Grammar.normalize(expression)
                        .split(".")
            }
        }

        return when {
            path.isNotEmpty() -> {
                // A LOCAL first segment bypasses both data and scope; a missing method name
                // resolves to an empty SafeMap.
                when (path.getOrNull(0)) {
                    "LOCAL" -> LocalMethodBridge.resolveLocal(path.getOrNull(1) ?: "")
                    else -> resolvePath(path)
                }
            }
            else -> {
                Constants.emptySafeMap()
            }
        }
    }
}
