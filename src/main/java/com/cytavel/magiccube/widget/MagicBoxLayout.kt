/*
 * Hosts one DSL card view. loadByUrl takes the style from the caller's preloaded metadata or from
 * StyleManager, then show() builds a MagicConfig, renders through MagicCard and swaps the rendered
 * view in. loadingUrl holds the newest requested url, and the main-thread steps compare against it
 * so a slower earlier load cannot replace a newer card. The suspend variants wrap the listener,
 * and the layout also serves as the card's loading and toast host through ILoading.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.UIUtils
import com.cytavel.magiccube.v2.MagicCard
import com.cytavel.magiccube.v2.OnLoadStateListener
import com.cytavel.magiccube.v2.ReqInfo
import com.cytavel.magiccube.v2.click.ICountDownResultAdapter
import com.cytavel.magiccube.v2.click.ILoading
import com.cytavel.magiccube.v2.click.IOnCardCountDownResultListener
import com.cytavel.magiccube.v2.click.IOnCubeClickListener
import com.cytavel.magiccube.v2.click.net.OnCardHttpHandler
import com.cytavel.magiccube.v2.configs.MagicConfig
import com.cytavel.magiccube.v2.configs.MagicInfo
import com.cytavel.magiccube.v2.reports.session.SessionResult
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Hosts one DSL card: loads its style by url, renders it over the data and shows the card's
 * request progress. A new load replaces the card; results of an earlier load are dropped.
 */
class MagicBoxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ILoading {

    private val card = MagicCard(context)
    private val coroutineSupport by lazy { CoroutineSupport() }
    private var loading: ProgressBar? = null

    /**
     * Written by each accepted load before any callback can run, and read on the main thread in
     * show() and in the failure callback.
     */
    @Volatile
    private var loadingUrl: String? = null

    /**
     * Loads and renders the card; the listener hears the result on the main thread. A link the
     * card's click listener does not take goes to [clickListener].
     */
    fun loadByUrl(
        url: String?,
        data: Map<String, Any?>?,
        info: MagicInfo?,
        listener: OnLoadStateListener?,
        clickListener: ((String) -> Unit)? = null
    ) {
        // A blank url fails at once and leaves loadingUrl untouched, so a load already in flight
        // still shows.
        if (url.isNullOrBlank()) {
            fail(listener, DSLParser.ErrorCode.INVALID_URL, "invalid style url")
            return
        }
        loadingUrl = url
        val session = SessionResult(ReqInfo(url, info?.sceneName ?: "", info?.subSceneName ?: ""))
        session.startLoad()
        // Preloaded metadata is used only when its styleId equals the url without its query. For
        // example, "cards/a?v=2" matches styleId "cards/a", and the network is then skipped.
        val meta = info?.metaData?.takeIf { it.styleModel.styleId == url.substringBefore("?") }
        if (meta != null) {
            session.finishLoad()
            show(url, meta.styleModel, data, info, session, listener, clickListener)
            return
        }
        session.startLoadNet()
        StyleManager.loadStyle(url, object : StyleManager.LoadStyleListener() {
            override fun loadCompleted(styleId: String, styleModel: StyleModel) {
                // StyleManager's callbacks are moved to the main thread before they touch the
                // views. For a success, the stale-url check happens in show().
                UIUtils.runOnMainThread {
                    session.finishLoadAfterFailure()
                    show(url, styleModel, data, info, session, listener, clickListener)
                }
            }

            override fun loadFailure(styleId: String, errorCode: Int) {
                UIUtils.runOnMainThread {
                    // A failure of a superseded load is dropped, and its listener is not called.
                    if (loadingUrl != url) return@runOnMainThread
                    session.reportLoadError(errorCode, styleId)
                    fail(listener, errorCode, "style load failed: $styleId")
                }
            }
        })
    }

    /**
     * Loads the card and returns DSLParser.ErrorCode.SUCCESS.code or the failure's code.
     */
    suspend fun loadWithStyleUrl(url: String?, data: Map<String, Any?>?, info: MagicInfo?, clickListener: ((String) -> Unit)?): Int {
        // The isActive checks make a late callback after cancellation resume nothing. Cancelling
        // does not stop the style load.
        return suspendCancellableCoroutine { continuation ->
            loadByUrl(url, data, info, object : OnLoadStateListener {
                override fun onLoadSuccess() {
                    if (continuation.isActive) continuation.resume(DSLParser.ErrorCode.SUCCESS.code)
                }

                override fun onLoadFailed(code: Int, msg: String?) {
                    if (continuation.isActive) continuation.resume(code)
                }
            }, clickListener)
        }
    }

    suspend fun loadStyleUrl(url: String?, data: Map<String, Any?>?, clickListener: ((String) -> Unit)?): Int {
        return loadWithStyleUrl(url, data, null, clickListener)
    }

    private fun show(
        url: String,
        style: StyleModel,
        data: Map<String, Any?>?,
        info: MagicInfo?,
        session: SessionResult,
        listener: OnLoadStateListener?,
        clickListener: ((String) -> Unit)?
    ) {
        // A newer load has started, so this returns without adding views and without calling the
        // listener.
        if (loadingUrl != url) return
        val root = style.root
        if (root == null) {
            session.reportParseVmError(DSLParser.ErrorCode.INVALID_STYLE, url)
            fail(listener, DSLParser.ErrorCode.INVALID_STYLE, "invalid style")
            return
        }
        val config = MagicConfig().apply {
            templateId = info?.templateId
            cardMap = url
            sessionResult = session
            // The info's click listener gets the link first. If it is absent or returns false, the
            // caller's lambda takes the link and it counts as handled; with neither, the link is
            // not handled.
            this.clickListener = IOnCubeClickListener { link ->
                info?.clickListener?.onCubeClick(link) == true || clickListener?.let { it(link); true } ?: false
            }
            reportListener = info?.reportListener
            callNativeListener = info?.callNativeListener
            customerFactory = info?.customerFactory
            countDownListener = info?.countDownListener?.let { cubeListener ->
                IOnCardCountDownResultListener { result: ICountDownResultAdapter -> cubeListener.onCountDown(result) }
            }
        }
        config.httpListener = OnCardHttpHandler(coroutineSupport, this, card).setConfig(config).setInfo(info)
        session.startParse()
        session.startParseView()
        // Any exception while rendering becomes PARSE_FAILED, and the previously shown card stays
        // in place.
        val widget = try {
            card.render(root, data ?: emptyMap(), config)
        } catch (e: Exception) {
            e.printStackTrace()
            session.reportParseViewError(DSLParser.ErrorCode.PARSE_FAILED, e.toString())
            fail(listener, DSLParser.ErrorCode.PARSE_FAILED, e.message)
            return
        }
        session.finishParseView()
        // Clearing the views also removes a showing progress bar, so the field is reset to let
        // showLoading add a new one.
        removeAllViews()
        loading = null
        widget?.view?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view)
        }
        // Success is reported even when the render gave no view and the box is left empty.
        listener?.onLoadSuccess()
    }

    private fun fail(listener: OnLoadStateListener?, code: Int, msg: String?) {
        DSLParser.ErrorCode.mark(code)
        listener?.onLoadFailed(code, msg)
    }

    override fun showLoading(msg: String?) {
        // At most one progress bar is shown, and the message is not displayed.
        if (loading != null) return
        loading = ProgressBar(context).also {
            addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun hideLoading() {
        loading?.let { removeView(it) }
        loading = null
    }

    override fun showToast(msg: String?) {
        if (!msg.isNullOrBlank()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
