/*
 * Sends an HTTP request when a card widget asks for one and shows a loading indicator while it
 * runs. On a successful reply it can merge the response into the widget's template data and
 * rebuild the card. onCardInvokeHttp blocks a second request for the same module and action, runs
 * the call on the IO dispatcher, and switches to the main thread for reporting, data sync, refresh
 * and toasts. The loading view, card, config and info are held weakly, so a request whose owners
 * have been collected ends quietly. setConfig and setInfo must be called before a request, since a
 * missing config or info makes the response handling stop early.
 */
package com.cytavel.magiccube.v2.click.net

import android.view.View
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.parser.widget.BaseWidget
import com.cytavel.magiccube.utils.UIUtils
import com.cytavel.magiccube.utils.runBlock
import com.cytavel.magiccube.v2.MagicCard
import com.cytavel.magiccube.v2.click.ILoading
import com.cytavel.magiccube.v2.click.IOnCardHttpListener
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.v2.ext.logInfo
import com.cytavel.magiccube.v2.net.MagicNetClient
import com.cytavel.magiccube.v2.reports.session.SessionResult
import com.cytavel.magiccube.v2.template.HttpDataTemplate
import com.cytavel.magiccube.v2.template.config.HttpTemplateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * coroutineSupport is held strongly and supplies the scope each request runs in, while loading and
 * magicCard are kept only through weak references.
 */
class OnCardHttpHandler(
    private val coroutineSupport: CoroutineSupport,
    loading: ILoading,
    magicCard: MagicCard,
) : IOnCardHttpListener {

    private val loadingRef = WeakReference(loading)
    private val cardRef: WeakReference<MagicCard> = WeakReference(magicCard)
    private var configRef: WeakReference<MagicConfig>? = null
    private var session: SessionResult? = null
    private var infoRef: WeakReference<MagicInfo>? = null
    /**
     * Keys are built as "$module:$action", so a null part becomes the text null; for example,
     * module "user" and action null give "user:null".
     */
    private val inFlight = ConcurrentHashMap<String, Boolean>() // key = module + ":" + action

    /**
     * Also keeps this config's session, which the response handling later compares with the
     * session seen at launch. Returns this so it can be chained with setInfo.
     */
    fun setConfig(config: MagicConfig): OnCardHttpHandler {
        configRef = WeakReference(config)
        session = config.sessionResult
        return this
    }

    /**
     * Passing null still stores a reference whose get() is null, which makes every later response
     * stop before it is parsed.
     */
    fun setInfo(info: MagicInfo?): OnCardHttpHandler {
        infoRef = WeakReference(info)
        return this
    }


    override fun onCardInvokeHttp(baseWidget: BaseWidget<View>, http: HttpTemplateResult) {
        val template = baseWidget.template
        val wholeData = template?.wholeData
        val scopeData = template?.scopeData
        val jsEngine = template?.jsEngine
        val module = http.module
        val action = http.action
        // While a request for the same module and action is still pending, this call returns with
        // no loading shown and no request sent.
        if (isInFlight(module, action)) {
            return
        }
        markInFlight(module, action)
        // Loading is shown only for a non-blank message, but hideLoading in the finally block runs
        // either way.
        val useLoading = http.loadingMsg
        if (!useLoading.isNullOrBlank()) {
            showLoading(useLoading)
        }
        val requestAdapter = DefaultRequestAdapter(http)
        coroutineSupport.launch(Dispatchers.IO) {
            // Read before the network call, so errors are reported to, and refresh is judged
            // against, the session that was current when the request began.
            val lastSession = session
            try {
                val response = MagicNetClient.sendRequest(
                    requestAdapter.url,
                    requestAdapter.method,
                    requestAdapter.params ?: hashMapOf()
                )
                // Returning here still runs the finally block, so loading is hidden and the
                // in-flight key is released.
                val config = configRef?.get() ?: return@launch
                if (loadingRef.get() == null) {
                    return@launch
                }
                if (infoRef?.get() == null) {
                    return@launch
                }
                if (cardRef.get() == null) {
                    return@launch
                }
                // Success is judged by the template against the response; a false result leads to
                // the failure toast and an error report, not an exception.
                val dataTemplate = HttpDataTemplate(jsEngine, response, http)
                val isSuccess = dataTemplate.isSuccess()
                withContext(Dispatchers.Main) {
                    session?.reportHttpSuccess(requestAdapter, dataTemplate)
                }
                if (!isSuccess) {
                    showToast(http.config?.fToast)
                    lastSession?.reportHttpError(
                        requestAdapter,
                        DSLParser.ErrorCode.httpError,
                        "success-judge failed! [code:${response.code}, msg:${response.msg}]"
                    )
                } else {
                    if (http.isSyncData) {
                        // Sync runs only when the template's root data is a HashMap, because that
                        // data is later cast to HashMap<String, Any?> and passed to the listener
                        // and to the refresh.
                        if (wholeData != null && wholeData.data is HashMap<*, *>) {
                            withContext(Dispatchers.Main) {
                                var isDataEnable = true
                                try {
                                    // An exception during sync counts as a failed sync: it is
                                    // reported on the starting session and skips the listener and
                                    // the refresh, but the success toast below is still shown.
                                    isDataEnable = dataTemplate.syncData(wholeData, scopeData)
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                    isDataEnable = false
                                    lastSession?.reportHttpError(
                                        requestAdapter,
                                        DSLParser.ErrorCode.httpError,
                                        "数据同步异常! $e"
                                    )
                                }
                                if (isDataEnable) {
                                    val rootData = wholeData.data as HashMap<String, Any?>
                                    infoRef?.get()?.httpListener?.onDataUpdated(rootData)
                                    // only refresh when the session has not changed since the request started
                                    val nowSession = session
                                    // If setConfig brought in another session while the request
                                    // was running, the card is not rebuilt, although the listener
                                    // has already received the new data.
                                    if (nowSession != null && nowSession.isSameSession(lastSession)) {
                                        logInfo("开始自动刷新")
                                        config.sessionResult?.resetSessionId()
                                        val templateId = config.templateId
                                        // A template id takes precedence over a card map; when
                                        // both are blank, nothing is refreshed.
                                        if (!templateId.isNullOrBlank()) {
                                            cardRef.get()?.refreshByTemplateId(templateId, rootData, config)
                                        }else {
                                            val cardMap = config.cardMap
                                            if(!cardMap.isNullOrBlank())
                                                cardRef.get()?.refreshByCardMap(cardMap, rootData, config)
                                        }
                                    } else {
                                        logInfo("session 发生改变无法自动刷新!")
                                    }
                                }
                            }

                        }
                    }
                    showToast(http.config?.sToast)
                }
            } catch (e: Throwable) {
                // Any exception from the request, the parsing or the main-thread steps ends here,
                // with the failure toast and an error report on the starting session.
                e.printStackTrace()
                showToast(http.config?.fToast)
                lastSession?.reportHttpError(
                    requestAdapter,
                    DSLParser.ErrorCode.httpError,
                    "未知异常: $e"
                )
            } finally {
                // Runs on every path, including the early returns, so the same module and action
                // can be requested again.
                hideLoading()
                removeInFlight(module, action)
            }
        }

    }


    /**
     * Switches to the main thread and suspends until the call returns; nothing is shown once the
     * loading view has been collected.
     */
    private suspend fun showToast(msg: String?) =
        withContext(Dispatchers.Main) {
            runBlock {
                loadingRef.get()?.showToast(msg)
            }
        }

    private suspend fun hideLoading() =
        withContext(Dispatchers.Main) {
            runBlock {
                loadingRef.get()?.hideLoading()
            }
        }

    /**
     * Unlike the two suspend helpers, this does not wait; it hands the call to
     * UIUtils.runOnMainThread and returns at once.
     */
    private fun showLoading(msg: String?) {
        UIUtils.runOnMainThread {
            runBlock {
                loadingRef.get()?.showLoading(msg)
            }
        }
    }

    /**
     * Uses the same key form as markInFlight and removeInFlight, so the three must stay in step.
     */
    private fun isInFlight(module: String?, action: String?): Boolean {
        return inFlight.containsKey("$module:$action")
    }

    private fun markInFlight(module: String?, action: String?) {
        inFlight["$module:$action"] = true
    }

    private fun removeInFlight(module: String?, action: String?) {
        inFlight.remove("$module:$action")
    }
}
