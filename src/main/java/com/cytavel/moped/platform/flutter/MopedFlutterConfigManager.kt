/*
 * Reads a JSON switch config from the config center and decides, for each page key, whether a page
 * should open through Flutter. loadConfig fetches the raw string, and parseConfig turns it into a
 * master switch, a minimum app version and a list of per-page entries, all kept in private fields
 * that every call shares. Loading runs when the object is first touched and again whenever the
 * cached text is still empty. isFlutterPageSkip then checks the master switch, the minimum version
 * and the entries for the page, and an entry may defer to a grey tweak.
 */
package com.cytavel.moped.platform.flutter

import android.content.Context
import android.text.TextUtils
import com.cytavel.ads.utils.AppUtils
import com.cytavel.bundlelibrary.util.AppUtils as BundleAppUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.moped.platform.flutter.bean.MopedFlutterConfigBean
import com.cytavel.moped.platform.flutter.bean.MopedSingleVersionConfig
import com.cytavel.publicbundle.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Flutter页面开关配置
 *
 */
object MopedFlutterConfigManager {

    /**
     * Master switch taken from the config's "enable" field; it stays false until a config parses.
     */
    private var flutterEnabled = false
    /**
     * Raw config text from the last load. While it is empty, each getter and isFlutterPageSkip
     * reloads first.
     */
    private var cachedConfigJson: String = ""
    private var flutterVersion: String = ""
    /**
     * Per-page entries from the config's "data" array, replaced as a whole on each successful
     * parse.
     */
    private val singleVersionConfigs: MutableList<MopedSingleVersionConfig> = arrayListOf()

    /**
     * Page keys, declared as var so they can be reassigned. A key has an effect in
     * isFlutterPageSkip only if it equals the name of some config entry.
     */
    var rideCardBuySuccessKey = "ride_card_buy_success"
    var rideHistoryKey = "moped_light_member_ride_history_key"
    var lightMemberRuleKey = "moped_light_member_rule_key"
    var lightMemberStatusKey = "moped_light_member_status_key"
    var lightMemberHomeKey = "moped_light_member_home_key"
    var freeChargeCardKey = "moped_free_charge_card_key"
    var freeRideMainBuyKey = "moped_free_ride_main_buy_key"
    var freeRideOrderDetailKey = "moped_free_ride_order_detail_key"
    var reportViolationKey = "moped_report_violation_key"
    var beginnerGuideKey = "moped_beginner_guide_key"
    var subOrderListPage = "moped_sub_order_list_page"
    var depositPage = "moped_deposit_page"
    var scenicFreeDepositPage = "moped_scenic_free_deposit_page"
    var subHomePageKey = "moped_sub_home_page_key"

    var searchResultKey = "moped_search_result_key"
    var newSearchListPage = "moped_new_search_list_page"

    var applyParkKey = "moped_apply_park_key"


    /**
     * Loads eagerly on first use of the object. If the cached text is still empty afterwards, the
     * getters retry later.
     */
    init {
        loadConfig()
    }

    fun getIsFlutterEnabled() :Boolean{
        if (cachedConfigJson.isEmpty()) {
            loadConfig()
        }
        return flutterEnabled
    }

    fun getFlutterVersion(): String {
        if (cachedConfigJson.isEmpty()) {
            loadConfig()
        }
        return flutterVersion
    }

    /**
     * 获取配置项
     */
    private fun readConfigSwitch(key: String?): Boolean {
        if (key != null) {
            try {
                val isOpen =
                    ConfigCenterManager.requireInstance().greyTweaks.getTweak(key, false).getValue() as? Boolean ?: false
                return isOpen
            } catch (e: Exception) {
            }
        }
        return false
    }
    /**
     * 解析配置
     */
    private fun parseConfig(json: String): MopedFlutterConfigBean? {

        var root: JSONObject?
        try {
            root = JSONObject(json)
        } catch (e: Exception) {
            root = null
        }

        if (root == null) {
            return null
        }
        val config = MopedFlutterConfigBean()
        if (root.has("enable")) {
            config.enable = root.optBoolean("enable")
        }
        if (root.has("version")) {
            config.version = root.optString("version")
        }

        config.data = arrayListOf()

        if (root.has("data")) {
            var jsonArrayConfig: JSONArray?
            try {
                jsonArrayConfig = root.optJSONArray("data")
            } catch (e: Exception) {
                jsonArrayConfig = null
            }

            // An absent, non-array or empty "data" field still returns the config, with the empty
            // list set above.
            if (jsonArrayConfig == null || jsonArrayConfig.length() == 0) {
                return config
            }
            val length = jsonArrayConfig.length()
            for (i in 0 until length) {
                try {
                    // Each element is read as a string and parsed again, so both objects and
                    // strings that hold JSON work. An element that fails to parse is skipped by
                    // the catch below.
                    val entryJson: JSONObject? = JSONObject(jsonArrayConfig.getString(i))
                    val single: MopedSingleVersionConfig = MopedSingleVersionConfig()
                    entryJson?.let {

                        if (it.has("name")) {
                            single.name = it.optString("name")
                        }
                        if (it.has("enable")) {
                            single.enable = it.optBoolean("enable")
                        }
                        if (it.has("enableVer")) {
                            single.enableVer = it.optString("enableVer")
                        }
                        if (it.has("abTest")) {
                            single.abTest = it.optBoolean("abTest")
                        }
                        if (it.has("abTestKey")) {
                            single.abTestKey = it.optString("abTestKey")
                        }
                        single.ext_off = arrayListOf<String>()
                        if (it.has("ext_off")) {
                            // If "ext_off" is present but is not an array, this is null and the
                            // loop throws. The catch below then drops the whole entry.
                            val jsonArrayOffs = it.optJSONArray("ext_off")
                            for (a in 0 until jsonArrayOffs.length()) {
                                single?.ext_off?.add(jsonArrayOffs.getString(a))
                            }
                        }
                        config.data?.add(single)
                    }

                } catch (e: Exception) {
                    // Only the broken entry is lost; the remaining elements still load.
                    continue
                }
            }
        }

        return config
    }

    /**
     * 加载配置
     */
    private fun loadConfig() {
        // The raw text is cached even when parsing fails. A non-empty but unparseable config is
        // therefore not read again, and the values parsed earlier stay in force.
        try {
            val jsonConfig = ConfigCenterManager.requireInstance().getModuleAccessor("eBike").getString("KeyMopedFlutterConfig", "")
            jsonConfig?.let {
                cachedConfigJson = it
                parseConfig(cachedConfigJson)?.let { config ->
                    flutterEnabled = config.enable
                    flutterVersion = config.version
                    // Cleared before adding, so entries from an earlier load do not remain beside
                    // the new ones.
                    singleVersionConfigs?.clear()
                    config.data?.let {
                        singleVersionConfigs?.addAll(it)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun onConfigUpdate() {
    }

    /**
     * 是否需要Flutter端拉起
     */
    @Deprecated(
        "方法弃用添加新参数context",
        ReplaceWith("isFlutterPageSkip(context: Context, pageKey: String)", "")
    )
    /**
     * Returns true for every pageKey without reading the config.
     */
    fun isFlutterPageSkipWithoutContext(pageKey: String): Boolean{
        return true
    }

    /**
     * 是否需要Flutter端拉起
     */
    fun isFlutterPageSkip(context: Context, pageKey: String): Boolean {
        if (TextUtils.isEmpty(pageKey)) {
            return false
        }
        if (cachedConfigJson.isNotEmpty()) {

        } else {
            loadConfig()
        }

        Logger.debug("mockversion", "总开关：" + flutterEnabled + "---版本：" + flutterVersion)

        // With the master switch off, every page is refused before any entry is examined.
        if (flutterEnabled == false) {
            return false
        }
        val appVerNameInt = AppUtils.getAppVersionName(context)
        if (TextUtils.isEmpty(flutterVersion)) {
            return false
        }
        var flutterVersionInt = 0
        // The app version name is compared part by part with the configured version. For example,
        // the page is refused while the app version name is below "5.60.0".
        flutterVersionInt = BundleAppUtils.compareVersion(appVerNameInt, flutterVersion)
        if (flutterVersionInt < 0) {
            return false
        }

        var ext_off: MutableList<String>
        // The first entry whose name matches decides, unless its enableVer is above the app version
        // name. In that case the search moves on to the next entry with that name.
        for (bean in singleVersionConfigs!!) {
            Logger.debug("mockversion", bean.toString())
            if (bean?.name == pageKey) {
                // A disabled matching entry ends the search with false; later entries with the
                // same name are not checked.
                if (bean.enable == false) {
                    return false
                }
                ext_off = bean?.ext_off ?: arrayListOf<String>()
                // ext_off lists version names matched exactly, so "5.61.1" in that list refuses
                // only that app version.
                if (ext_off.contains(appVerNameInt)) {
                    return false
                }
                var versionComparison = BundleAppUtils.compareVersion(bean.enableVer, appVerNameInt)
                if (versionComparison > 0) {
                    continue
                }
                var abTest = bean.abTest
                // A null abTest refuses the page. False allows it outright, and true hands the
                // answer to the tweak.
                if (abTest != null) {
                    if (abTest == true) {
                        return readConfigSwitch(bean.abTestKey)
                    }
                    return true
                }
                return false
            }
        }
        // The page is refused when no entry name matches pageKey, or when every matching entry was
        // skipped because of its enableVer.
        return false
    }

}
