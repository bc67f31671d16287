/*
 * A scan page that picks between two setups using flags read from the config center's "Platform"
 * module, each of which defaults to true when unset. With newStyle on, a cover view supplies the
 * close, light and manual-input controls. A ScanBusinessPresenter is also created, which asks for
 * a Bluetooth prompt, registers a message receiver and uploads a scan event. With newStyle off,
 * the parent's layout and a top bar are used and presenter stays null, so every presenter call is
 * skipped. Lifecycle callbacks emit analytics events, and scan results are cached and then passed
 * to ScanPlatformUrlHelper.
 */
package com.cytavel.platform.scan.internal.autoscan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.manual.PlatformManualActivity
import com.cytavel.platform.scan.kernal.ScanPlatformUrlHelper
import com.cytavel.platform.scan.kernal.result.ScanCache
import com.cytavel.platform.scan.v2.booltooth.ScanBluetoothCallback
import com.cytavel.platform.scan.v2.view.ScanCoverView
import com.cytavel.scancode.ScanCodeView
import com.cytavel.startupprotect.grey.ConfigCenterGreyWrapper
import com.cytavel.startupprotect.grey.StartupGreyManager

/**
 *平台业务实现
 * ①蓝牙自动搜索
 * ②手动输入车辆编码
 * ④手电筒
 */
class PlatformScanActivity : OpenLockActivity(),
    ScanBluetoothCallback,
    ScanCoverView.ViewClickCallBack {



    companion object {
        private const val newStyleKey = "platform_old_scan_new_style"
        private const val optTestKey = "platform_old_scan_opt_test_1"
        private const val closeDriverKey = "platform_old_scan_close_driver"
        private const val fullScreenKey = "platform_old_scan_full_screen"

    }

    /**
     * This is set only by startBluetoothScan, which runs only in the newStyle branch of initView.
     */
    private var presenter: ScanBusinessPresenter? = null

    /**
     * newStyle, abOpt and abOptCloseDriver are read once when the activity is constructed, and "?:
     * true" turns a null result into true.
     */
    private val newStyle= ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue(newStyleKey, true)?:true

    private val abOpt = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue(optTestKey, true)?:true

    private val abOptCloseDriver = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue(closeDriverKey, true)?:true

    /**
     * Unlike the fields above, this getter reads the config again on every access.
     */
    private val isFullScreen
        get() = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue(fullScreenKey, true)?:true

    override fun getPageName(): String {
        return "platform"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val greyMessage = StartupGreyManager.withKey(StartupGreyManager.newMessage(), "scan_screen_on")
        // A null or false result from the grey check becomes false, so the screen is kept on only
        // when the check returns true.
        val greyCallbackResult = StartupGreyManager.isGreyOpen(
            StartupGreyManager.withConfig(greyMessage, ConfigCenterGreyWrapper()), true, false)
            ?.takeIf { it }
            ?: false
        if (greyCallbackResult) {
            // The window flag is added before super.onCreate runs.
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        super.onCreate(savedInstanceState)
        // The scanner's own sound and vibration are turned off; onScanResult plays resultFeedback
        // instead.
        scanCodeView?.setDisableSoundAndVibration(true)

        showInputCode()

        // The start event records the scan engine and the three flags as strings, for example
        // "true".
        HiUBT.getInstance().track(BasePointUbtEvent("scan.start", "platform")
            .putParam("scan_engine","zxing")
            .putParam("abOpt",abOpt.toString())
            .putParam("abOptCloseDriver",abOptCloseDriver.toString())
            .putParam("newStyle", newStyle.toString()))
    }

    //扫描顶部栏右侧  +
    private fun onTopBarRightImgClick() {

    }

    private fun onTopBarRightClick() {

    }

    private fun onTopBarRightOtherImgClick() {
    }

    /**
     * This calls super.initView rather than this class's initView, so the parent's view setup runs
     * only in the old style.
     */
    private fun setupTopBar() {
        super.initView()
        try {
            findViewById<TopBar>(R.id.top_bar).setRightImageResId(0)
            findViewById<TopBar>(R.id.top_bar).setOnRightImgActionClickListener { onTopBarRightImgClick() }
            findViewById<TopBar>(R.id.top_bar).setOnRightActionClickListener { onTopBarRightClick() }
            findViewById<TopBar>(R.id.top_bar).setOnRightOtherImgClickListener { onTopBarRightOtherImgClick() }
            findViewById<ScanCodeView>(R.id.scan_code_view).setLabelText("将二维码放入框内，即可自动扫描")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * The new style skips the parent's initView. It wires coverView and starts Bluetooth, which
     * also creates the presenter. The old style sets up the top bar instead, and the presenter
     * calls below then do nothing.
     */
    override fun initView() {
        if (newStyle) {
            // Until this assignment, showInputCode, hideInputCode and the light-style calls find
            // coverView null and do nothing in the new style.
            coverView = findViewById(R.id.coverView)
            coverView?.let {
                it.viewClickCallback = this@PlatformScanActivity
                it.showInputCodeAndOpenLight(true)
            }

            val anchorView: View = findViewById(R.id.bluetoothAnchor)
            startBluetoothScan(anchorView)
        } else {
            setupTopBar()
        }

        presenter?.onPageCreate(this)
        // The presenter shows this label as a toast only in debug builds.
        presenter?.onPageShow(this, "[降级]扫码页")
    }

    private var coverView: ScanCoverView? = null

    /**
     * Each recognition tracks the current time together with the recognition time as the "speed"
     * metric, then lets the presenter report a page leave.
     */
    override fun onScanDiscern(codeType: Int, result: String?, discernTime: Long) {
        super.onScanDiscern(codeType, result, discernTime)

        val event = BasePointUbtEvent("scan.discern", "platform")
            .putParam("time", System.currentTimeMillis().toString())
        event.putMetric("speed", discernTime)
        HiUBT.getInstance().track(event)

        presenter?.onPageResume(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The presenter reports a page exit after the parent has handled the back press.
        presenter?.onBackPressed(this)
    }

    override fun onSetLabel(text: String?) {
        when {
            // In the new style the label text is ignored, since the cover view supplies its own
            // prompt.
            newStyle -> {
            }
            else -> super.onSetLabel(text)
        }
    }

    override fun getLayoutId(): Int {
        return if (newStyle) R.layout.scan_activity_platform_custom else super.getLayoutId()
    }

    override fun onLightChanged(isOpen: Boolean) {
        // A click event is tracked on every light change, in both styles.
        HiUBT.getInstance().track(ClickButtonEvent("platform","all_sacn", "allscan.light"))

        when {
            newStyle -> coverView?.showLightStyle(isOpen)
            else -> super.onLightChanged(isOpen)
        }
    }

    override fun showScanLabel() {
        scanCodeView?.let { view -> view.setLabelText(context.getString(R.string.scan_default_alert_info)) }
    }


    override fun hideScanLabel() {
        scanCodeView?.let { view -> view.setLabelText("") }
    }
    override fun onBluetoothIdle() {
    }

    /**
     * In the new style, isFullScreen selects type 1 and otherwise 0, and the same value is used
     * for both the view type and the result type; for example, full screen gives
     * setScanViewType(1) and setScanResultType(1).
     */
    override fun initScanView() {
        when {
            newStyle -> {
                val scanViewType = if (isFullScreen) 1 else 0
                scanCodeView.setScanViewType(scanViewType)
                scanCodeView.setScanResultType(scanViewType)
                scanCodeView.setLabelText(getString(R.string.scan_default_alert_info))
            }
            else -> super.initScanView()
        }

        // The AB flags are applied in both styles.
        scanCodeView.setAbOpt(abOpt)
        scanCodeView.setAbOptCloseDriver(abOptCloseDriver)
    }

    override fun openInputCodePage() {
        super.openInputCodePage()
    }


    override fun onScanResult(codeType: Int, result: String) {
        // The scanned id is cached before the feedback plays and before the result is handed to
        // ScanPlatformUrlHelper, together with this page, autoDispose() and scanSource.
        ScanCache.setLastScanCodeId(result)

        resultFeedback.play()
        ScanPlatformUrlHelper.handleScanResult(this, result, autoDispose(), scanSource)
    }

    override fun onCoverFocusChanged(isFocus: Boolean) {
    }

    override fun onClickClose() {
        // The page-hide report is sent before the activity finishes.
        presenter?.onPageHide(this)
        finish()
    }

    override fun onClickLight() {
        toggleLight()
    }


    override fun showInputCode() {
        if (newStyle) {
            coverView?.showInputCode(true)
        } else {
            super.showInputCode()
        }
    }

    override fun hideInputCode() {
        if (newStyle) {
            coverView?.showInputCode(false)
        } else {
            super.hideInputCode()
        }
    }

    override fun onPageClose() {
        super.onPageClose()
        presenter?.onPageHide(this)
    }

    override fun onResume() {
        super.onResume()
        // The presenter hides any Bluetooth tips, and the light control is then resynced with the
        // real light state.
        presenter?.onResume()

        try {

            if (newStyle) {
                coverView?.showLightStyle(isLightOpen())
            } else {
                super.onLightChanged(isLightOpen())
            }

            HiUBT.getInstance().track(PageViewEvent("platform", "new_scan_page"))
        }catch (e:Exception){

            // Any exception is reported as a custom event carrying its message instead of being
            // thrown.
            HiUBT.getInstance().track(CustomUbtEvent("PlatformScan>onResume"+e.message, "scan_exception"))
        }
    }


    override fun onPause() {
        super.onPause()
        try {
            HiUBT.getInstance().track(PageViewOutEvent("platform", "new_scan_page"))

        }catch (e:Exception){
            HiUBT.getInstance().track(CustomUbtEvent("PlatformScan>onPause"+e.message, "scan_exception"))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The ready event is sent every time the window gains focus, so it can fire more than once
        // per page.
        if (hasFocus) {
            HiUBT.getInstance().track(BasePointUbtEvent("scan.ready", "platform")
                .putParam("time", System.currentTimeMillis().toString()))
        }
    }

    override fun onClickCancel() {}

    /**
     * This is the new-style manual-input path: it tracks the click, opens the manual page with 1
     * and false, then reports a page leave.
     */
    override fun onClickInputCode() {
        HiUBT.getInstance().track(ClickButtonEvent("platform","all_sacn", "allscan.codeunlock"))
        PlatformManualActivity.Companion.start(this, 1, false)

        presenter?.onInputCodeClick(this)
    }

    private fun startBluetoothScan(anchorView: View) {
        // The presenter is built and its init runs, registering the message receiver and starting
        // the upload, before the Bluetooth request is made. Only after that is it stored in the
        // field.
        val presenter = ScanBusinessPresenter(coroutine, this)
        presenter.init()
        presenter.requestBluetoothScan(enable = true, view = anchorView, callback = this)
        this.presenter = presenter
    }

    fun reserved() : Unit{}

    override fun onDestroy() {
        super.onDestroy()
        // Release runs after the parent's onDestroy.
        presenter?.release()
    }
    override fun onClick(v: View) {
        when {
            // View clicks are handled only in the old style; new-style clicks arrive through the
            // cover view callbacks.
            !newStyle -> onInputCodeClicked(v)
            else -> {
            }
        }
    }

    private fun onInputCodeClicked(v: View) {
        // Only the input_code_ll id is handled, and other ids are ignored.
        when (v.id) {
            R.id.input_code_ll -> {
                HiUBT.getInstance().track(ClickButtonEvent("platform","all_sacn", "allscan.codeunlock"))
                PlatformManualActivity.Companion.start(this, 1, false)
            }
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwarding the result lets the BluetoothManager react to the pages it opened.
        presenter?.onActivityResult(requestCode, resultCode, data)
    }
}
