/*
 * Turns a scanned string into an action: either a route found in a registry of schemes, or a
 * server lookup whose answer opens a page or shows an other-code view. registerScheme fills one
 * shared key-to-route map that parseScanBean reads as query-parameter names and openForManualCode
 * reads as manually typed types, so schemes must be registered before either runs.
 * handleScanResult drives the flow: it parses the scan, dispatches through the router or the
 * network client, gives beep and vibration feedback, and records analytics events at each outcome.
 */
package com.cytavel.platform.scan.kernal

import android.net.Uri
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.helloscan.manager.ScanEcho
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.platform.scan.internal.autoscan.presenter.OpenLockPresenterImpl
import com.cytavel.platform.scan.internal.fetchresult.model.GetResultRequest
import com.cytavel.platform.scan.internal.fetchresult.model.ServerResult
import com.cytavel.platform.scan.internal.manual.BaseManualActivity
import com.cytavel.platform.scan.internal.net.ScanCodeService
import com.cytavel.platform.scan.internal.net.ScanNetClient
import com.cytavel.platform.scan.kernal.bean.ScanBean
import com.cytavel.platform.scan.kernal.intes.IAutoScanView
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter
import com.cytavel.router.HelloUriRequest
import com.cytavel.router.listener.OnCompleteListener
import com.uber.autodispose.AutoDisposeConverter
import io.reactivex.android.schedulers.AndroidSchedulers

object ScanPlatformUrlHelper {

    /**
     * Created on first access; a plain HashMap with no synchronization, where registering a
     * repeated key replaces the earlier route.
     */
    private val scanHashMapLazy = lazy {
        HashMap<String, String>()
    }

    private fun getScanHashMap(): HashMap<String, String> {
        return scanHashMapLazy.value
    }

    /**
     * Recorded as soon as a scan is handed off, before the router or server has answered;
     * handleType tells which path was taken, and BusinessLine is empty on the server path, where
     * no bean exists.
     */
    private fun reportScanDone(scanResult: String, type: String, scanBean: ScanBean?) {
        val ubtReport = BasePointUbtEvent(TRACK_TYPE_SCAN_DONE, BUSINESS_LINE_CODE)
            .putParam("time", System.currentTimeMillis().toString())
            .putParam("handler", "ScanPlatformUrlHelper")
            .putParam("result", scanResult)
            .putParam("BusinessLine", scanBean?.route ?: "")
            .putParam("handleType", type)
        HiUBT.getInstance().track(ubtReport)
    }

    private fun reportRescanException(msg: String?) {
        val ubtReport = BasePointUbtEvent(TRACK_TYPE_SCAN_RESCAN, BUSINESS_LINE_CODE)
            .putParam("exception", msg ?: "")
        HiUBT.getInstance().track(ubtReport)
    }

    /**
     * Sent from the router's onError with the router's own result code, so failed dispatches can
     * be told apart from server failures.
     */
    private fun reportDispatchError(errorCode: Int, scanResult: String, scanBean: ScanBean?) {
        val ubtReport = BasePointUbtEvent(TRACK_TYPE_SCAN_DISPATCH_ERROR, BUSINESS_LINE_CODE)
            .putParam("errorCode", errorCode.toString())
            .putParam("result", scanResult)
            .putParam("scanBean", scanBean?.toString() ?: "")
        HiUBT.getInstance().track(ubtReport)

    }

    private fun reportDispatchSuccess(scanResult: String, scanBean: ScanBean?) {
        val ubtReport = BasePointUbtEvent(TRACK_TYPE_SCAN_DISPATCH_SUCCESS, BUSINESS_LINE_CODE)
            .putParam("result", scanResult)
            .putParam("scanBean", scanBean?.toString() ?: "")
        HiUBT.getInstance().track(ubtReport)
    }

    /**
     * An unregistered type returns false at once without building a request, leaving the caller to
     * handle it. For a registered type the code, type and a manual flag go to the route; success
     * closes the manual activity and a routing error resets it so the user can try again. True
     * only means the request was started.
     */
    @JvmStatic
    fun openForManualCode(activity: BaseManualActivity, type: String, code: String): Boolean {
        val schemeUrl = getScanHashMap()[type] ?: return false
        val request = HelloRouter.build(activity, schemeUrl)
        request.putExtra("code", code)
        request.putExtra("type", type)
        request.putExtra("manual", true)
        request.onComplete(object : OnCompleteListener {
            override fun onSuccess(request: HelloUriRequest) {
                activity.finish()
            }

            override fun onError(request: HelloUriRequest, resultCode: Int) {
                activity.onReset()
            }

        })
        request.start()
        return true
    }

    /**
     * Only URIs whose host is exactly scan.example are considered; any other host, including a
     * null host from text that is not a URI, yields null and sends the caller to the server path.
     * Parameter names are checked in the order the URI yields them, unregistered ones are skipped
     * and the first registered one wins; for example scan.example/?bike=42 with bike registered
     * gives a bean built from the name bike and the value 42, carrying bike's route.
     */
    private fun parseScanBean(scanResult: String): ScanBean? {
        val uri = Uri.parse(scanResult)
        val host = uri.host
        if ("scan.example" != host) {
            return null
        }

        val parameterNames = uri.queryParameterNames
        for (parameterName in parameterNames) {
            val route = getScanHashMap()[parameterName]?: continue
            val urlParam = uri.getQueryParameter(parameterName)
            return ScanBean(parameterName, urlParam).withRoute(route)
        }
        return null
    }

    private fun showOtherCodeViewFor (scanResult: String, scanView: IAutoScanView) {
        scanView.showOtherCode()
    }

    /**
     * The outer try covers only work done on the calling thread: parsing, starting the request and
     * building the route. Failures there give a strong vibration, a rescan exception event and
     * onScanFailed. Network callbacks run later on the main thread, outside this try, which is why
     * onApiSuccess has its own.
     */
    fun handleScanResult(
        scanView: IAutoScanView,
        scanResult: String,
        convert: AutoDisposeConverter<HiResponse<ServerResult>>,
        openPresenterImpl: OpenLockPresenterImpl?
    ) {
        val scanEcho = ScanEcho()
        scanEcho.init(scanView.context)
        val activity = scanView.activity
        try {
            val scanBean = parseScanBean(scanResult)

            if (scanBean == null) {
                // No registered route matched, so the raw scan text is sent to the server as the
                // original code, with the loading view shown until an answer arrives.
                val guizhouReqParam = GetResultRequest()
                guizhouReqParam.originalCode = scanResult
                scanView.showLoading()
                ScanNetClient.create(ScanCodeService::class.java)
                    .getResult(guizhouReqParam)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(convert)
                    .subscribe(object : ApiObserver<ServerResult>(
                        openPresenterImpl
                    ) {

                        override fun onApiSuccess(r: ServerResult?) {
                            try {
                                // The screen may have closed while the request was in flight;
                                // nothing is touched then, and the loading view is left as is.
                                if (activity.isDestroyed || activity.isFinishing) {
                                    return
                                }

                                scanView.hideLoading()
                                // A null body returns after the loading view is hidden, with no
                                // sound, vibration or event.
                                r?:return
                                // available means the server resolved the code: its realValue URL
                                // is opened through WebStarter, the scanner closes and a weak
                                // vibration confirms. Otherwise the code is shown as another kind
                                // of code, with a strong vibration.
                                if (r.available) {
                                    val event =
                                        BasePointUbtEvent(
                                            TRACK_TYPE_OPEN_ACTIVITY,
                                            BUSINESS_LINE_CODE
                                        )
                                    HiUBT.getInstance().track(event)
                                    WebStarter.with(activity).url(r.realValue).start()
                                    activity.finish()

                                    scanEcho.playBeepSoundAndVibrate(scanView.context, ScanEcho.VIBRATE_DURATION_WEAK)
                                } else {
                                    val event = BasePointUbtEvent(
                                        TRACK_TYPE_OPEN_OTHER_CODE,
                                        BUSINESS_LINE_CODE
                                    )
                                    HiUBT.getInstance().track(event)
                                    showOtherCodeViewFor(scanResult, scanView)
                                    scanEcho.playBeepSoundAndVibrate(
                                        scanView.context,
                                        ScanEcho.VIBRATE_DURATION_STRONG
                                    )
                                }

                            } catch (t: Exception) {
                                val event = BasePointUbtEvent(
                                    TRACK_TYPE_OPEN_EXCEPTION_CODE,
                                    BUSINESS_LINE_CODE
                                )
                                HiUBT.getInstance().track(event)
                                t.printStackTrace()
                                scanEcho.playBeepSoundAndVibrate(scanView.context, ScanEcho.VIBRATE_DURATION_STRONG)
                            }
                        }

                        // A server or transport failure keeps the scanner open through
                        // onScanFailed and signals with a strong vibration.
                        override fun onApiFailed(errorCode: Int, msg: String?) {
                            val event =
                                BasePointUbtEvent(TRACK_TYPE_REQUEST_FAILED, BUSINESS_LINE_CODE)
                            HiUBT.getInstance().track(event)
                            scanView.onScanFailed()
                            scanEcho.playBeepSoundAndVibrate(scanView.context, ScanEcho.VIBRATE_DURATION_STRONG)
                        }
                    })
                reportScanDone(scanResult, HANDLE_TYPE_API, null)
            } else {
                //beep and weak vibration
                scanEcho.playBeepSoundAndVibrate(scanView.context, ScanEcho.VIBRATE_DURATION_WEAK)
                // A registered route matched; the bean's code and type plus the full scan text go
                // to that route.
                val schemeUrl = scanBean.route
                val request = HelloRouter.build(activity, schemeUrl)
                request.putExtra("code", scanBean.code)
                request.putExtra("type", scanBean.type)
                request.putExtra("scanResultString", scanResult)
                request.onComplete(object : OnCompleteListener {
                    override fun onSuccess(request: HelloUriRequest) {
                        reportDispatchSuccess(scanResult, scanBean)
                        // The scanner closes only after the router reports success.
                        activity.finish()
                    }

                    // resultCode is the router's error code. The scanner stays open and is told the scan
                    // failed.
                    override fun onError(request: HelloUriRequest, resultCode: Int) {
                        reportDispatchError(resultCode, scanResult, scanBean)
                        scanView.onScanFailed()
                    }
                })
                request.start()
                reportScanDone(scanResult, HANDLE_TYPE_ROUTER, scanBean)
            }

        } catch (t: Exception) {
            //beep and strong vibration
            scanEcho.playBeepSoundAndVibrate(scanView.context, ScanEcho.VIBRATE_DURATION_STRONG)

            Logger.info("Scan", t)
            reportRescanException(t.message)
            scanView.onScanFailed()
        }
    }

    fun registerScheme(key: String, value: String) {
        getScanHashMap()[key] = value
    }

    /**
     * Only the done event type is public; the others are used inside this object.
     */
    const val TRACK_TYPE_SCAN_DONE = "scan.done"
    private const val TRACK_TYPE_SCAN_RESCAN = "scan.exception.rescan"
    private const val TRACK_TYPE_SCAN_DISPATCH_ERROR = "scan.dispatchError"
    private const val TRACK_TYPE_SCAN_DISPATCH_SUCCESS = "scan.dispatch_success"
    private const val TRACK_TYPE_REQUEST_FAILED = "scan.activity.fail"
    private const val TRACK_TYPE_OPEN_EXCEPTION_CODE = "scan.code.exception"
    private const val TRACK_TYPE_OPEN_OTHER_CODE = "scan.code.other"
    private const val TRACK_TYPE_OPEN_ACTIVITY = "scan.activity"
    private const val BUSINESS_LINE_CODE = "platform"

    /**
     * Labels sent as handleType in the done event to mark which path a scan took.
     */
    private const val HANDLE_TYPE_API = "接口"
    private const val HANDLE_TYPE_ROUTER = "路由"

}
