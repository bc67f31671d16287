/*
 * Base camera scan screen whose subclasses decide what a read code does through onScanResult.
 * Setup lives in init: it finds the scan view, installs the presenter, wires the top bar, manual
 * input and light, and registers a local broadcast receiver. The start, resume, pause, stop, focus
 * and destroy callbacks are passed on to the scan view, and onDestroy also unregisters the
 * receiver and destroys the presenter. A read code stays in scanResult until onScanReset clears
 * it, and scanning stays paused until onSessionEnd restarts it.
 */
package com.cytavel.platform.scan.internal.autoscan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.helloscan.OnScanLightListener
import com.cytavel.helloscan.OnScanSpeedListener
import com.cytavel.helloscan.OnScanSuccessResult
import com.cytavel.helloscan.ScanPermissionListener
import com.cytavel.helloscan.manager.ScanEcho
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.autoscan.base.BaseScanActivity
import com.cytavel.platform.scan.internal.autoscan.presenter.OpenLockPresenter
import com.cytavel.platform.scan.internal.autoscan.presenter.OpenLockPresenterImpl
import com.cytavel.platform.scan.internal.manual.PlatformManualActivity
import com.cytavel.platform.scan.kernal.action.ScanPageActionHandler
import com.cytavel.platform.scan.kernal.intes.IResultExtension
import com.cytavel.scancode.ScanCodeView

/**
 * The old camera scan page: the scan view under a top bar, with manual input and the light. Each code the camera reads
 * pauses scanning and goes to [onScanResult]; the manual page's "finish scan" broadcast closes it with that result.
 */
abstract class OpenLockActivity : BaseScanActivity(), OpenLockPresenter.View, IResultExtension, View.OnClickListener,
    OnScanSuccessResult, OnScanSpeedListener, OnScanLightListener, ScanPermissionListener {

    protected lateinit var scanCodeView: ScanCodeView

    /** The unlock presenter: the result handlers' error callback. */
    protected var scanSource: OpenLockPresenterImpl? = null

    /**
     * Lazy, so the feedback object exists only once it is first used.
     */
    protected val resultFeedback by lazy { ResultFeedback(this) }

    /**
     * Lets init pass the saved state on to the scan view's onCreate.
     */
    private var savedState: Bundle? = null
    private var scanResult: String? = null
    /**
     * The latest value from onScanSpeed; onSuccess passes it along with the text.
     */
    private var discernTime = 0L
    private var finishReceiver: BroadcastReceiver? = null

    open fun getPageName(): String = "open_lock"

    open fun getLayoutId(): Int = R.layout.scan_activity_open_lock

    override fun getContentView(): Int = getLayoutId()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stored before super.onCreate, so it is already set if init runs during that call.
        savedState = savedInstanceState
        super.onCreate(savedInstanceState)
        HiUBT.getInstance().track(PageViewEvent("platform", getPageName()))
    }

    override fun init() {
        super.init()
        scanCodeView = findViewById(R.id.scan_code_view)
        // The same presenter is kept in scanSource for onDestroy and handed to the base activity
        // through setPresenter.
        scanSource = OpenLockPresenterImpl(this, this).also { setPresenter(it) }
        initView()
        initScanView()
        // This activity is passed as each of the four listeners it implements: success, speed,
        // light and permission.
        scanCodeView.setListeners(this, this, this, this)
        scanCodeView.onCreate(this, savedState)
        val receiver = object : BroadcastReceiver() {
            // The result bundle comes under "result.data"; getBundleExtra gives null when the
            // sender put none.
            override fun onReceive(context: Context, intent: Intent) = finishWithResult(intent.getBundleExtra("result.data"))
        }
        finishReceiver = receiver
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it, and the action must match the sender's string exactly.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("broadcase_finish_scan_action"))
    }

    open fun initView() {
        // Leaving by the top bar runs the same exit handling as the back key before finishing.
        findViewById<TopBar>(R.id.top_bar)?.setOnLeftClickListener { onPageClose(); finish() }
        findViewById<View>(R.id.input_code_ll)?.setOnClickListener(this)
        findViewById<View>(R.id.light_ll)?.setOnClickListener { toggleLight() }
    }

    open fun initScanView() {
        scanCodeView.setScanViewType(0)
        scanCodeView.setScanResultType(1)
        scanCodeView.setLabelText(getString(R.string.scan_default_alert_info))
    }

    /** A code was read in [discernTime] ms; an empty one is dropped. */
    open fun onScanDiscern(codeType: Int, result: String?, discernTime: Long) {
        // A null or empty read leaves scanning running and scanResult unchanged.
        if (result.isNullOrEmpty()) return
        scanResult = result
        // Scanning is paused before the result is handed on, so no further codes arrive while this
        // one is handled; onSessionEnd resumes it.
        onSessionPause()
        onScanResult(codeType, result)
    }

    abstract fun onScanResult(codeType: Int, result: String)

    /**
     * Every code from the scan view is reported as type 0, together with the speed last reported.
     */
    override fun onSuccess(text: String) = onScanDiscern(CODE_TYPE_QR, text, discernTime)

    override fun onScanStart() {}

    override fun onScanSpeed(speed: Long) {
        discernTime = speed
    }

    override fun onGranted() {}

    override fun onDenied() = toast(R.string.camera_auth_message)

    /**
     * The last accepted code, or null before the first read and after onScanReset.
     */
    override fun getScanResult(): String? = scanResult

    /**
     * A null text becomes an empty label.
     */
    open fun onSetLabel(text: String?) = scanCodeView.setLabelText(text ?: "")

    override fun showLabelText() = showScanLabel()

    override fun clearLabelText() = hideScanLabel()

    open fun showScanLabel() = onSetLabel(getString(R.string.scan_default_alert_info))

    open fun hideScanLabel() = onSetLabel("")

    override fun onScanReset() {
        scanResult = null
    }

    override fun onLightChanged(on: Boolean) {
        findViewById<View>(R.id.light_ll)?.isSelected = on
    }

    fun isLightOpen(): Boolean = scanCodeView.isLightOn()

    fun toggleLight() {
        scanCodeView.switchLight()
        // Reads the state back after switching, so the light button's selected state follows the
        // view's actual light.
        onLightChanged(isLightOpen())
    }

    open fun showInputCode() {
        findViewById<View>(R.id.input_code_ll)?.visibility = View.VISIBLE
    }

    open fun hideInputCode() {
        findViewById<View>(R.id.input_code_ll)?.visibility = View.GONE
    }

    open fun openInputCodePage() {
        // Leave handling runs before the manual page opens, while this page stays open underneath
        // for the finish broadcast.
        ScanPageActionHandler.handlePageLeave(this)
        PlatformManualActivity.start(this, 1, false)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.input_code_ll) openInputCodePage()
    }

    open fun onPageClose() = ScanPageActionHandler.handlePageExit(this)

    override fun onBackPressed() {
        onPageClose()
        super.onBackPressed()
    }

    /**
     * Restarts reading after the pause set in onScanDiscern.
     */
    override fun onSessionEnd() = scanCodeView.reScan()

    override fun onSessionPause() = scanCodeView.pauseScan()

    override fun onStart() {
        super.onStart()
        scanCodeView.onStart()
    }

    override fun onResume() {
        super.onResume()
        scanCodeView.onResume()
    }

    override fun onPause() {
        super.onPause()
        scanCodeView.onPause()
    }

    override fun onStop() {
        super.onStop()
        scanCodeView.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        scanCodeView.markWindowFocus(hasFocus)
    }

    override fun onDestroy() {
        // Unregistered first, so a late finish broadcast cannot reach a page being destroyed.
        finishReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        scanSource?.onDestroy()
        scanCodeView.onDestroy()
        super.onDestroy()
    }

    /** The beep and buzz that tell a code was taken (the scan view's own are switched off). */
    class ResultFeedback(private val context: Context) {
        /**
         * The ScanEcho is built and initialised with the context on the first play, not when the
         * feedback object is created.
         */
        private val echo by lazy { ScanEcho().apply { init(context) } }
        fun play() = echo.playFeedback(context)
    }

    companion object {
        const val CODE_TYPE_QR = 0
    }
}
