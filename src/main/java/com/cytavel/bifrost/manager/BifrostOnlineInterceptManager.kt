/*
 * Decides whether an H5 URL should be intercepted by combining CytaVelAbTest experiment results
 * with URL whitelists read from the "whitelist" argument of an experiment version. interceptUrl
 * picks one of three paths: a domain-only check when online A/B testing is off, newIntercept when
 * the HAD_MOVE experiment returns a non-default version, and oldIntercept otherwise. Parsed
 * whitelists stay in caches, keyed by experiment id, and in oldCaches for the lifetime of the
 * object, so later calls reuse them instead of parsing again.
 */
package com.cytavel.bifrost.manager

import android.content.Context
import android.text.TextUtils

import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.utils.BifrostTinyAppUtils
import com.cytavel.publicbundle.logger.Logger

import org.json.JSONArray

/**
 * @Description 根据AB实验与白名单决定是否拦截H5链接
 *
 */

object BifrostOnlineInterceptManager {

    /**
     * @Description 灰度
     *
     */
    //实验id
    private const val MOVE_EXPERIMENT_ID = ""
    //默认值
    private const val MOVE_DEFAULT_VERSION_ID = ""

    /**
     * @Description H5纯WebView白名单灰度
     *
     */
    private const val PURE_WEBVIEW_WHITELIST_EXPERIMENT_ID = ""
    private const val PURE_WEBVIEW_WHITELIST_DEFAULT_VERSION_ID = ""

    /**
     * @Description 放量
     *
     */
    //实验id
    private const val HAD_MOVE_EXPERIMENT_ID = ""
    //默认值
    private const val HAD_MOVE_DEFAULT_VERSION_ID = ""

    //config的缓存
    private val caches: MutableMap<String, MutableList<H5OnlineConfigModel>> = mutableMapOf()
    /**
     * Once non-null, this list is returned by getOldConfig without a new query, even when it is
     * empty.
     */
    private var oldCaches: MutableList<H5OnlineConfigModel>? = null

    /**
     * The experiment is queried whenever the cached list is missing or empty, so an empty result
     * is fetched again on every call. A default version caches an empty list; a non-default
     * version without whitelist text returns null and caches nothing; otherwise every entry with a
     * non-empty "url" is kept.
     */
    private fun getConfig(
        expId: String,
        defaultVersionId: String,
        context: Context
    ): List<H5OnlineConfigModel>? {
        if (caches[expId].isNullOrEmpty()) {
            val result =
                CytaVelAbTest.getInstance().abTestSduk(context, expId, defaultVersionId)
            val configs: MutableList<H5OnlineConfigModel> = mutableListOf()
            // 命中默认版本时缓存空列表
            if (result.versionID != defaultVersionId) {
                val args = result.versionArgs
                val configStr = args?.get("whitelist")
                if (TextUtils.isEmpty(configStr)) {
                    return null
                } else {
                    try {
                        // Malformed JSON is caught here; entries parsed before the failure are
                        // still cached and returned.
                        val jsonArray = JSONArray(configStr)
                        for (i in 0 until jsonArray.length()) {
                            val entry = jsonArray.optJSONObject(i)
                            if (entry != null) {
                                val urlStr = entry.optString("url")
                                // These locals shadow the parameters only inside this block, so
                                // the cache key below still uses the parameter expId.
                                val expId = entry.optString("experimentId")
                                val defaultVersionId = entry.optString("defaultVersionID")
                                if (TextUtils.isEmpty(urlStr)) {
                                    continue
                                } else {
                                    val configModel =
                                        H5OnlineConfigModel()
                                    configModel.url = urlStr
                                    configModel.experimentId = expId
                                    configModel.defaultVersionID = defaultVersionId
                                    configs.add(configModel)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            caches[expId] = configs
            return caches[expId]
        } else {
            return caches[expId]
        }
    }

    /**
     * Here a non-default HAD_MOVE version caches an empty list, and the whitelist is parsed only
     * when the default version comes back.
     */
    private fun getOldConfig(context: Context): List<H5OnlineConfigModel>? {
        if (oldCaches != null) {
            return oldCaches
        } else {
            val result =
                CytaVelAbTest.getInstance().abTestSduk(context, HAD_MOVE_EXPERIMENT_ID, HAD_MOVE_DEFAULT_VERSION_ID)
            val configs =
                mutableListOf<H5OnlineConfigModel>()
            if (result.versionID != HAD_MOVE_DEFAULT_VERSION_ID) {
                oldCaches = configs
            } else {
                val args = result.versionArgs
                val configStr = args?.get("whitelist")
                if (TextUtils.isEmpty(configStr)) {
                    // Missing whitelist text returns null without caching, so the next call
                    // queries the experiment again.
                    return null
                } else {
                    try {
                        val jsonArray = JSONArray(configStr)
                        for (i in 0 until jsonArray.length()) {
                            val entry = jsonArray.optJSONObject(i)
                            var configModel: H5OnlineConfigModel
                            if (entry != null) {
                                val urlStr = entry.optString("url")
                                val expId = entry.optString("experimentId")
                                val defaultVersionId = entry.optString("defaultVersionID")
                                // An entry is kept only with all three fields, because
                                // oldIntercept runs a separate experiment for each entry.
                                if (!TextUtils.isEmpty(urlStr) &&
                                    !TextUtils.isEmpty(expId) &&
                                    !TextUtils.isEmpty(defaultVersionId)
                                ) {
                                    configModel =
                                        H5OnlineConfigModel()
                                    configModel.url = urlStr
                                    configModel.experimentId = expId
                                    configModel.defaultVersionID = defaultVersionId
                                    configs.add(configModel)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                oldCaches = configs
            }
        }
        return oldCaches
    }

    /**
     * @param currentVersion 当前版本
     * @param minVersion 最小版本
     * @return true表示当前版本不小于最小版本
     */
    private fun matchAppVersion(currentVersion: String?, minVersion: String?): Boolean {
        try {
            // A null current version counts as 0.0.0 and a null minimum as 0.0.1.
            val currentParts = currentVersion?.split(".") ?: listOf("0", "0", "0")
            val minParts = minVersion?.split(".") ?: listOf("0", "0", "1")

            // Each side must split into exactly three parts. The parts are compared as strings,
            // major first, then minor, then patch.
            return currentParts.size == 3 && minParts.size == 3 &&
                    (currentParts[0] > minParts[0] ||
                            currentParts[0] == minParts[0] && (currentParts[1] > minParts[1] ||
                            currentParts[1] == minParts[1] && currentParts[2] >= minParts[2]))

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 纯WebView白名单 + 灰度白名单 + 灰度实验
     */
    private fun newIntercept(context: Context, url: String): Boolean {
        /*
        * 先处理纯WebView白名单，再决定是否灰度
        * */
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            //得到纯WebView灰度白名单
            val pureConfigs = getConfig(
                PURE_WEBVIEW_WHITELIST_EXPERIMENT_ID,
                PURE_WEBVIEW_WHITELIST_DEFAULT_VERSION_ID,
                context
            )
            // A URL that contains any pure-WebView whitelist entry is never intercepted; this
            // check runs first, so it wins over the move whitelist below.
            if (pureConfigs != null) {
                //存在白名单，检测当前url 是否命中 白名单内的url
                for (config in pureConfigs) {
                    // Matching is substring containment, so an entry can match anywhere in the
                    // URL, including in its query.
                    if (url.contains(config.url)) {
                        return false
                    }
                }
            }

            //得到灰度白名单，没得到过默认返回null
            val configs = getConfig(MOVE_EXPERIMENT_ID, MOVE_DEFAULT_VERSION_ID, context)
                ?: return false

            //灰度白名单里的全部过
            for (config in configs) {
                // A URL containing a move whitelist entry is intercepted without running the
                // experiment. When getConfig returned null, false was already returned above and
                // the domain check is skipped.
                if (url.contains(config.url)) {
                    return true
                }
            }

            //如果以上都不是，那么检测是否是目标域名
            if (!BifrostTinyAppUtils.containTargetUrl(
                    url,
                    ".company.example"
                )
            ) {
                // URLs that containTargetUrl does not place under ".company.example" are left
                // alone.
                return false
            }

            //都不是则返回是否开启灰度ab
            val result =
                CytaVelAbTest.getInstance().abTestSduk(context, MOVE_EXPERIMENT_ID, MOVE_DEFAULT_VERSION_ID)
            // A remaining target-domain URL is intercepted only when the move experiment gives a
            // non-default version, which is queried afresh on each call.
            if (result.versionID != MOVE_DEFAULT_VERSION_ID) {
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * 不走AB实验，只判断域名
     */
    private fun newInterceptNoAb(context: Context, url: String): Boolean {
        // The "http" prefix also covers "https"; any other scheme, or an empty URL, is never
        // intercepted.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            //检测是否是目标域名
            if (!BifrostTinyAppUtils.containTargetUrl(
                    url,
                    ".company.example"
                )
            ) {
                return false
            }
            return true
        } else {
            return false
        }
    }

    private fun oldIntercept(context: Context, url: String): Boolean {
        //得到白名单
        val configs = getOldConfig(context) ?: return false
        //检测是否走以前的拦截逻辑
        for (config in configs) {
            // Old entries match by prefix, unlike the substring matching in newIntercept. Each
            // matching entry runs its own experiment, and the first non-default result intercepts.
            if (url.startsWith(config.url) &&
                !TextUtils.isEmpty(config.experimentId) &&
                !TextUtils.isEmpty(config.defaultVersionID)
            ) {
                val result =
                    CytaVelAbTest.getInstance().abTestSduk(context, config.experimentId, config.defaultVersionID)
                //命中非默认版本则拦截
                if (result.versionID != config.defaultVersionID) {
                    return true
                }
            } else {
                continue
            }
        }
        // Reached when no entry matches the URL or every matching experiment returned its default
        // version.
        return false
    }

    fun interceptUrl(context: Context, url: String): Boolean {
        Logger.d("Nebula","interceptUrl:$url")
        // When online A/B testing is off, no experiment is consulted and only the domain decides.
        if (!BiFrostServiceManager.isOpenOnlineAbTest) {
            //强制线上放量
            return newInterceptNoAb(context, url)
        } else {
            // The HAD_MOVE experiment is queried on every call to choose between the new and old
            // rules; its result here is not cached.
            return if (CytaVelAbTest.getInstance().abTestSduk(context,HAD_MOVE_EXPERIMENT_ID, HAD_MOVE_DEFAULT_VERSION_ID).versionID != HAD_MOVE_DEFAULT_VERSION_ID)
                newIntercept(context, url)
            else
                oldIntercept(context, url)
        }
    }

    /**
     * All fields default to empty strings. Entries from getConfig may keep empty experiment
     * fields, while getOldConfig never keeps such entries.
     */
    class H5OnlineConfigModel {
        var url: String = ""
        var experimentId: String = ""
        var defaultVersionID: String = ""
    }
}
