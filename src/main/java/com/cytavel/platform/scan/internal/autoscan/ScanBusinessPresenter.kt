/*
 * Carries out the scan page's business steps for one activity: a BluetoothManager created on
 * demand, a message-push registration, and a background upload of a scan event. init registers the
 * receiver and starts the upload, and release undoes the registration and frees the manager. The
 * page lifecycle methods forward to ScanPageActionHandler, and onPageShow shows a toast only in
 * debug builds.
 */
package com.cytavel.platform.scan.internal.autoscan

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.ClientIdUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.messagekit.view.HLMessagePusher
import com.cytavel.networking.http.core.await
import com.cytavel.platform.scan.internal.manual.model.api.ScanEventRequest
import com.cytavel.platform.scan.internal.net.ScanCodeService
import com.cytavel.platform.scan.internal.net.ScanNetClient
import com.cytavel.platform.scan.kernal.action.ScanPageActionHandler
import com.cytavel.platform.scan.v2.booltooth.BluetoothManager
import com.cytavel.platform.scan.v2.booltooth.ScanBluetoothCallback
import com.cytavel.platform.scan.v2.booltooth.isBluetoothEnable
import com.cytavel.platform.scan.v2.booltooth.isLocationEnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
* scan activity 中的相关 presenter 主要实现扫码相关的业务Logic
*
* */

class ScanBusinessPresenter(private val coroutine: CoroutineSupport?,
val activity: BaseActivity) {
    companion object {
         const val schemeUrl = "scanapp://scanapp.example/platform_scan"
         const val platformSource = "platform"
    }

    private var bluetoothManager: BluetoothManager?= null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bluetoothManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun requestBluetoothScan(enable: Boolean, view: View?, callback: ScanBluetoothCallback?) {
        // Tips are requested only when Bluetooth is on, location is off and enable is true. The
        // manager is created once and reused by later calls.
        if (activity.isBluetoothEnable && !activity.isLocationEnable && enable) {
            if (bluetoothManager == null) {
                bluetoothManager = BluetoothManager(activity.application)
            }

            // Showing the tips is queued on the view with post rather than run at once. Nothing
            // happens if view is null.
            view?.post {
                startBluetoothOnView(view, callback)
            }
        }
    }

    private fun startBluetoothOnView(view: View, callback: ScanBluetoothCallback?) {
        // If the activity is already finishing, no tips are shown and an exception event is
        // tracked instead.
        if (activity.isFinishing) {
            HiUBT.getInstance().track(CustomUbtEvent("NewPlatformScanActivity", "scan_bluetooth_exception"))
            return
        }

        bluetoothManager?.showTips(activity, view, "", callback)
    }

    fun onInputCodeClick(context: Context?) {
        ScanPageActionHandler.handlePageLeave(context)
    }

    private fun trackEvent(token: String) {
        HiUBT.getInstance().track(BasePointUbtEvent(token, "platform_scan"))
    }

    fun onPageCreate(context: Context?): Unit {
        ScanPageActionHandler.handlePageCreate(context)
    }

    fun onPageShow(context: Context?,showLabelString:String? = null):Unit {
        // The toast appears only in debug builds, and is skipped when context is null or the label
        // is null or empty.
        if (HiLogger.isDebug()) {
            if (context == null) return

            if (showLabelString.isNullOrEmpty()) return

            Toast.makeText(context, showLabelString, Toast.LENGTH_LONG).show()
        }
    }

    fun onPageHide(context: Context?): Unit {
        ScanPageActionHandler.handlePageExit(context)
    }

    fun onPageResume(context: Context?) {
        // A resume is reported as a page leave, the same call that onInputCodeClick makes.
        ScanPageActionHandler.handlePageLeave(context)
    }

    fun onBackPressed(context: Context?): Unit {
        // A back press and onPageHide both report a page exit.
        ScanPageActionHandler.handlePageExit(context)
    }

    fun onResume(): Unit {
        bluetoothManager?.hideTips(activity)
    }

    /**
     * This pairs with init: it frees the Bluetooth manager and unregisters the receiver and
     * listener from HLMessagePusher.
     */
    fun release(): Unit {
        bluetoothManager?.release()
        HLMessagePusher.getInstance().unregisterReceiver(activity)
        HLMessagePusher.getInstance().unregisterListener()
    }

    fun init() {
        registerMessageReceiver()
        uploadScanEvent()
    }

    private fun registerMessageReceiver(): Unit {
        HLMessagePusher.getInstance().receiveMessageTCP(activity, schemeUrl)
    }

    private fun uploadScanEvent(): Unit {
        // The upload runs on the IO dispatcher and is skipped entirely when coroutine is null.
        coroutine?.launch(Dispatchers.IO) {
            var serialNumber: String = ""
            val userInfo = DBAccessor.getInstance().getUserInfo()
            serialNumber = userInfo.getUserNewId() ?: ""
            if (serialNumber.isEmpty()) {
                // A missing user id sends only a tracking event, and no request is made.
                trackEvent("serNewId_isnull")
            } else {
                //上报服务端的埋点
                val requestDto = ScanEventRequest(serialNumber,
                    serialNumber + "+" + (System.currentTimeMillis() / 1000).toInt())
                requestDto.setClientId(ClientIdUtils.getClientId(activity))
                // The awaited response is not used.
                ScanNetClient.create(ScanCodeService::class.java).sendScanEvent(requestDto).await()
            }
        }
    }
}
