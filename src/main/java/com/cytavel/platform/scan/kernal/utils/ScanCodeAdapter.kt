/*
 * Abstract adapter built from a router request: it reads code, type and a scan result string from
 * the request's Bundle extra and binds to whichever of three scan host activities issued the
 * request. IAutoScanView calls are forwarded to that host. startScan passes code, type and the
 * adapter itself to ScanResultService.handleResult.
 */
package com.cytavel.platform.scan.kernal.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.platform.scan.internal.autoscan.base.BaseScanActivity
import com.cytavel.platform.scan.internal.manual.PlatformManualActivity
import com.cytavel.platform.scan.kernal.intes.IAutoScanView
import com.cytavel.platform.scan.kernal.intes.IResultExtension
import com.cytavel.platform.scan.kernal.result.ScanResultService
import com.cytavel.platform.scan.v2.NewPlatformScanActivity
import com.cytavel.router.HelloUriRequest

/**
 * The init block runs after the field initializers, so code, type and scanResult hold the Bundle
 * values, not null, once construction ends.
 */
abstract class ScanCodeAdapter(request: HelloUriRequest):
    IAutoScanView, IResultExtension {

    var code:String?=null
    var type:String?=null
    private var scanResult:String?=null

    /**
     * At most one of these three host references is set, chosen by the type of request.context.
     */
    var scanActivity: BaseScanActivity?=null
    internal var manualActivity: PlatformManualActivity?=null
    var newScanActivity: NewPlatformScanActivity?=null

    open fun startScan(function: ScanResultService){
        try {
            // Any exception thrown while handling the result is caught, reported as a
            // "scan_exception" event and printed, so it never reaches the caller.
            function.handleResult(true,code,type,this,true)
        }catch (ex:Exception){
            HiUBT.getInstance().track(CustomUbtEvent("scanCodeAdapter: ${ex.message}","scan_exception"))
            ex.printStackTrace()
        }

    }

    /**
     * Returns the same field as getScanResult.
     */
    fun getScanResult2(): String? {
        return scanResult
    }

    fun setScanResult(scanResult: String?) {
        this.scanResult = scanResult
    }

    init {
        val bundle = request.getField(Bundle::class.java, "com.sankuai.waimai.router.activity.intent_extra")

        // A missing key yields "" through the default; a missing Bundle leaves the value null.
        code = bundle?.getString("code","")
        type = bundle?.getString("type","")
        scanResult = bundle?.getString("scanResultString","")

        // The first matching type wins; if the context is none of the three, every host stays
        // null.
        if(request.context is BaseScanActivity){
            scanActivity=request.context as BaseScanActivity
        }else if(request.context is PlatformManualActivity){
            manualActivity=request.context as PlatformManualActivity
        }else if(request.context is NewPlatformScanActivity){
            newScanActivity=request.context as NewPlatformScanActivity
        }
    }

    override fun finishWithResult(bundle: Bundle?) {
        scanActivity?.finishWithResult(bundle)
        newScanActivity?.finishWithResult(bundle)
        manualActivity?.finishWithResult(bundle)
    }

    override fun getContext(): Context {
        // Throws IllegalArgumentException through requireNotNull when no host was bound.
        return requireNotNull(scanActivity ?: manualActivity ?: newScanActivity)
    }

    override fun getActivity(): Activity? {
        return scanActivity ?: manualActivity ?: newScanActivity
    }

    override fun onSessionEnd() {
        scanActivity?.onSessionEnd()
        newScanActivity?.onSessionEnd()
        // The manual page has no session end, so it is reset instead.
        manualActivity?.onReset()
    }

    /**
     * Pause, loading and error calls reach only the two scan activities; the manual page ignores
     * them.
     */
    override fun onSessionPause() {
        scanActivity?.onSessionPause()
        newScanActivity?.onSessionPause()
    }

    override fun showLoading() {
        scanActivity?.showLoading()
        newScanActivity?.showLoading()
    }

    override fun getScanResult(): String? {
        return scanResult
    }

    override fun showErrorDialog() {
        scanActivity?.showErrorDialog()
        newScanActivity?.showErrorDialog()
    }

    override fun hideLoading() {
        scanActivity?.hideLoading()
        newScanActivity?.hideLoading()
    }




}
