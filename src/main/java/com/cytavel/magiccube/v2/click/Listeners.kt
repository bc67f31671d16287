package com.cytavel.magiccube.v2.click

import android.view.View
import com.cytavel.magiccube.parser.widget.BaseWidget
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.click.report.IReportAdapter
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.v2.template.config.HttpTemplateResult

/**
 * Shows the progress and result of a card's request.
 */
interface ILoading {
    fun showLoading(msg: String?)
    fun hideLoading()
    fun showToast(msg: String?)
}

/**
 * Sends the request of a clicked widget.
 */
interface IOnCardHttpListener {
    fun onCardInvokeHttp(baseWidget: BaseWidget<View>, http: HttpTemplateResult)
}

/**
 * A countdown widget's end: onExpire when it was already over at start, onFinish when it ran out.
 */
interface IOnCardCountDownListener {
    fun onExpire()
    fun onFinish()
}

interface ICountDownResultAdapter {
    /** 0 when the countdown finished, 3001 when it had already expired */
    fun getCode(): Int
    fun getTemplate(): Template

    class CountDownResultAdapterImpl(private val template: Template, private val code: Int) : ICountDownResultAdapter {
        override fun getCode(): Int = code
        override fun getTemplate(): Template = template
    }
}

fun interface IOnCardCountDownResultListener {
    fun onCountDownResult(result: ICountDownResultAdapter)
}

/**
 * The card asks the app to act ("action" and its own keys in params).
 */
fun interface IOnCubeCallNativeListener {
    fun onCallNative(params: Map<String, Any?>)

    abstract class IOnCubeCallNativeListenerWrapper : IOnCubeCallNativeListener
}

/**
 * A clicked link; true when the app handled it, false to let the global click handler open it.
 */
fun interface IOnCubeClickListener {
    fun onCubeClick(url: String): Boolean

    abstract class OnCubeClickListenerWrapper : IOnCubeClickListener
}

fun interface IOnCubeCountDownListener {
    fun onCountDown(result: ICountDownResultAdapter)
}

interface IOnCubeHttpListener {
    fun onResponse(adapter: IResponseAdapter) {}

    /**
     * The card's data after a request synced new values into it.
     */
    fun onDataUpdated(data: HashMap<String, Any?>) {}

    abstract class OnCubeHttpListenerWrapper : IOnCubeHttpListener
}

/**
 * A click to report; true when the app reported it.
 */
fun interface IOnCubeReportListener {
    fun onCubeReport(adapter: IReportAdapter): Boolean

    abstract class OnCubeReportListenerWrapper : IOnCubeReportListener
}
