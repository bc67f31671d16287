/*
 * Runs the camera scan page: it reads display options, a bike number and a scan id from the
 * launching Intent, then wires the scan view, the cover view with its buttons, a bluetooth prompt
 * and the open-lock presenter. Each decoded result is cached, stored for getScanResult and routed
 * through ScanPlatformUrlHelper. The session then restarts through onSessionEnd or stops through
 * onSessionPause. A local broadcast with the finish action closes the page and passes on any
 * Bundle it carries as the result. initScanView and the presenter's onPageCreate only act if init
 * has already set scanView and businessPresenter.
 */
package com.cytavel.platform.scan.v2

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.helloscan.OnScanErrorResult
import com.cytavel.helloscan.OnScanLightListener
import com.cytavel.helloscan.OnScanSpeedListener
import com.cytavel.helloscan.OnScanSuccessResult
import com.cytavel.helloscan.ScanPermissionListener
import com.cytavel.helloscan.view.HelloScanView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.platform.scan.internal.autoscan.ScanBusinessPresenter
import com.cytavel.platform.scan.internal.autoscan.presenter.OpenLockPresenter
import com.cytavel.platform.scan.internal.autoscan.presenter.OpenLockPresenterImpl
import com.cytavel.platform.scan.internal.manual.PlatformManualActivity
import com.cytavel.platform.scan.internal.publicity.PublicityView
import com.cytavel.platform.scan.kernal.ScanPlatformUrlHelper
import com.cytavel.platform.scan.kernal.custom.ScanCustomViewProvider
import com.cytavel.platform.scan.kernal.intes.IAutoScanView
import com.cytavel.platform.scan.kernal.intes.IResultExtension
import com.cytavel.platform.scan.kernal.manager.ScanManager
import com.cytavel.platform.scan.kernal.result.ScanCache
import com.cytavel.platform.scan.v2.booltooth.ScanBluetoothCallback
import com.cytavel.platform.scan.v2.view.ScanCoverView
import com.cytavel.scancode.decoding.InactivityTimer
import com.cytavel.startupprotect.grey.ConfigCenterGreyWrapper
import com.cytavel.startupprotect.grey.StartupGreyManager

/**
 * 新扫码页面
 */
class NewPlatformScanActivity : BaseActivity(),OnScanErrorResult, OnScanLightListener, OnScanSpeedListener,
        OnScanSuccessResult, ScanPermissionListener,
        OpenLockPresenter.View, IAutoScanView,IResultExtension, ScanBluetoothCallback, ScanCoverView.ViewClickCallBack {
    /**
     * 扫码View
     */
    private var scanView: HelloScanView? = null
    /**
     * 蓝牙锚点View
     */
    private var bluetoothAnchor: View? = null
    /**
     * 扫码前景图层View
     */
    private var coverView: ScanCoverView? = null
    /**
     * 打开相机权限恢复相机权限失败的错误提醒弹框
     */
    private var authDialog: EasyBikeDialog? = null
    /**
     * 控制手机电量优化
     */
    private var inactivityTimer: InactivityTimer? = null
    /**
     * 扫码失败后的错误提示弹框
     */
    private var errorDialog: EasyBikeDialog? = null
    /**
     * 开锁请求网络回掉
     */
    private var openLockPresenter: OpenLockPresenterImpl? = null
    /**
     * 结束扫码页的广播接收者
     */
    private var scanResultReceiver: ScanResultReceiver? = null
    /**
     * 保存数据
     */
    private var savedState: Bundle?=null
    /**
     * 扫码引导页面UI管理类
     */
    private var businessPresenter: ScanBusinessPresenter?=null
    /**
     * 宣传信息管理类
     */
    private var publicityView: PublicityView?=null
    /**
     * 扫码结果
     */
    private var scanResult: String?=null
    /**
     * 扫码 id
     */
    private var scanId = "platform"
    /**
     * Used as the bike number for openLock when scanId is not "platform"; a missing extra gives
     * null, which openLock receives as "".
     */
    private var bikeNo:String?=""

    private var tipsText:String?=""

    /**
     * Both flags default to true when the Intent lacks the extra.
     */
    private var showInputCodeButton = true

    private var showBluetoothTip = true

    //=========================================================startup ubt
    private fun reportScanStart() {
        // Sent once per onCreate, right after super.onCreate, and marks this as the new scan page.
        val ubtEvent = BasePointUbtEvent("scan.start", "platform")
        ubtEvent.putString("isNewPlatformScan", "true")
        HiUBT.getInstance().trackPoint(ubtEvent)
    }

    /**
     * Sent on every window focus gain, so it can fire more than once per page.
     */
    private fun reportScanReady() {
        val ubtEvent = BasePointUbtEvent("scan.ready", "platform")
        HiUBT.getInstance().trackPoint(ubtEvent)
    }

    /**
     * Sent from onSessionPause after the scan engine is paused.
     */
    private fun reportScanPause() {
        val ubtEvent = BasePointUbtEvent("helloscan_pause", "platform")
        HiUBT.getInstance().trackPoint(ubtEvent)
    }

    override fun onScanStart() {
        val ubtEvent = BasePointUbtEvent("helloscan_start", "platform")
        HiUBT.getInstance().trackPoint(ubtEvent)
    }

    /**
     * The engine's error code is carried as "scan_error_code".
     */
    override fun onError(errorCode: Int) {
        val ubtEvent = BasePointUbtEvent("helloscan_error", "platform")
        ubtEvent.putInt("scan_error_code", errorCode)
        HiUBT.getInstance().trackPoint(ubtEvent)
    }

    override fun onScanSpeed(speed: Long) {
        reportScanSpeed(speed)
    }

    /**
     * The speed value from the engine is reported as-is under "speed".
     */
    private fun reportScanSpeed(speed: Long) {
        val ubtEvent = BasePointUbtEvent("scan.discern", "platform")
        ubtEvent.putLong("speed", speed)
        HiUBT.getInstance().trackPoint(ubtEvent)
    }
    //=========================================================startup ubt

    override fun getContentView(): Int {
        return R.layout.scan_activity_base_layout_new
    }

    /**
     * Reads the launch options before any view is set up. An empty or missing tips extra falls
     * back to the default alert string. An empty "scan_id_k" keeps scanId as "platform"; for
     * example, passing "" leaves manual input on the PlatformManualActivity path.
     */
    override fun init() {
        super.init()
        bikeNo = intent.getStringExtra("bikeNo")
        showInputCodeButton=intent.getBooleanExtra("scan_show_inputcode_and_light_button",true)
        showBluetoothTip=intent.getBooleanExtra("scan_show_bluetooth_tip",true)
        tipsText=intent.getStringExtra("scan_code_tips_text")
        if (tipsText.isNullOrEmpty()){
            tipsText=getString(R.string.scan_default_alert_info)
        }
        val scanInfoId: String? = intent.getStringExtra("scan_id_k")
        if (!scanInfoId.isNullOrEmpty()){
            scanId=scanInfoId
        }

        // The cover view gets this activity as its click callback, so close, input code, light and
        // cancel taps come back to the onClick methods below.
        coverView = findViewById(R.id.coverView)
        coverView?.apply {
            viewClickCallback = this@NewPlatformScanActivity
            //是否显示手动输入码和开启闪光灯按钮
            showInputCodeAndOpenLight(showInputCodeButton)
            //处理启动扫码页的右上角 view 需求 查找是否存在自定义扫码页视图
            val customViewProvider = findCustomViewProvider()
            //是否设置了 topRightView
            if (customViewProvider != null) {
                //提供外部获取自定义扫码页 provide
                val topRightView = customViewProvider.createTopRightView(getTopRightRoot())
                // A top-right view is shown only when the ScanManager task for scanId supplies a
                // custom view provider.
                showTopRightView(topRightView)
            }
        }

        scanView = findViewById<HelloScanView>(R.id.scan_code_view)
        bluetoothAnchor = findViewById<View>(R.id.bluetoothAnchor)
        inactivityTimer = InactivityTimer(this)
        //注册结束扫码页的广播
        registerScanReceiver()
        openLockPresenter = OpenLockPresenterImpl(this@NewPlatformScanActivity, this)
        // The same presenter is set on the base activity and is used for both routing and manual
        // unlock.
        setPresenter(openLockPresenter)
        // businessPresenter must exist before requestBluetoothScan and before onCreate calls
        // onPageCreate.
        businessPresenter = ScanBusinessPresenter(coroutine,this)
        businessPresenter?.init()
        //蓝牙扫码权限申请
        businessPresenter?.requestBluetoothScan(showBluetoothTip,bluetoothAnchor,this)
        publicityView = findViewById(R.id.publicityView)
    }
    /**
     * A null tips text shows as an empty label.
     */
    override fun showLabelText() {
        scanView?.setLabelText(tipsText?:"")
    }

    override fun clearLabelText() {
        scanView?.setLabelText("")
    }

    override fun onScanReset() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        businessPresenter?.onActivityResult(requestCode,resultCode,data)
        // Request code 1 is the one openManualInput uses to start PlatformManualActivity, so a
        // successful manual entry also closes this page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
    override fun onBackPressed() {
        // super runs first, then the presenter is told about the back press.
        super.onBackPressed()
        businessPresenter?.onBackPressed(this)
    }
    override fun onCreate(savedState: Bundle?) {
        // Kept so that initScanView can hand the saved state to the scan view.
        this.savedState = savedState
        //去掉activity的切换效果
        overridePendingTransition(0, 0)

        //全面屏适配，content定位到真实顶部
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Keeps the screen on only when the "scan_screen_on" grey switch returns true; any other
        // value leaves the window flags unchanged.
        StartupGreyManager.getBooleanValue(
            StartupGreyManager.queryGrey(
                StartupGreyManager.buildMessage(StartupGreyManager.getDefaultGroup(), "scan_screen_on"),
                ConfigCenterGreyWrapper()
            ), true, false
        ).takeIf { it == true }?.let {
            //需要常亮的地方需要添加此代码
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The window flags are set before super.onCreate, and initScanView runs after it.
        super.onCreate(savedState)
        reportScanStart()

        initScanView(savedState)

        //扫码引导页面UI管理类 入口
        businessPresenter?.onPageCreate(this)
    }

    /**
     * Returns null when no task is registered for scanId or the task has no provider.
     */
    private fun findCustomViewProvider(): ScanCustomViewProvider? {
        val scanTask = ScanManager.getTask(scanId)
        return scanTask?.customViewProvider
    }

    /**
     * 相机初始化 回调监听
     */
    private fun initScanView(savedState: Bundle?) {
        // Every listener is attached before the view's onCreate, so permission and result
        // callbacks made during creation reach this activity.
        if (scanView != null) {
            scanView?.let {
                scanView = it
                //设置权限拦回调
                it.permissionListener = this
                //设置扫码速度回调
                it.scanSpeedListener = this
                //设置扫码 success 回调
                it.onScanSuccess = this
                //设置扫码 failure 回调
                it.onScanError = this
                //设置开灯回调
                it.scanLightListener = this
                //设置扫码结果显示模式
                it.scanResultShowType = 1

                it.setLabelText(tipsText?:"")
                // The scan view receives the activity's saved state for its own restore.
                it.onCreate(this, savedState)
                //关闭按钮音和振动效果
                it.setDisableSoundAndVibration(true)

            }
        }
    }

    /**
     * Removes the ScanManager task for scanId, so later findCustomViewProvider calls for that id
     * return null. Presenter and publicity references are nulled after their own onDestroy, and
     * the receiver is unregistered before super.onDestroy.
     */
    override fun onDestroy() {
        inactivityTimer?.shutdown()
        scanView?.onDestroy()
        coverView?.onDestroy()
        //销毁实例
        ScanManager.removeTask(scanId)
        openLockPresenter?.onDestroy()
        openLockPresenter = null
        publicityView?.onDestroy()
        publicityView = null
        businessPresenter?.release()
        scanResultReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        scanView?.onPause()
    }

    /**
     * The light style is refreshed from the view after resume, since the torch state may have
     * changed while the page was paused.
     */
    override fun onResume() {
        super.onResume()
        businessPresenter?.onResume()
        scanView?.run {
            onResume()
            coverView?.showLightStyle(this.isLightOn())
        }
    }

    override fun onStart() {
        super.onStart()
        scanView?.run {
            onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        scanView?.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            reportScanReady()
        }
        // The view is told about both gaining and losing focus; only gaining focus is reported.
        scanView?.markWindowFocus(hasFocus)
    }

    override fun onBluetoothStateChanged(usable: Boolean) {
    }

    override fun onDenied() {
        //初始化权限失败 提示需要申请相机权限
        showCameraAuthDialog()
    }

    override fun onGranted() {
        //初始化权限成功
        hideCameraAuthDialog()
    }

    override fun onLightChanged(available: Boolean) {
        coverView?.showLightStyle(available)
    }

    /**
     * The result is cached and stored before routing, so getScanResult returns it while
     * ScanPlatformUrlHelper handles it.
     */
    override fun onSuccess(scanResult: String) {
        //缓存扫码结果
        ScanCache.saveScanResult(scanResult)
        this.scanResult=scanResult
        //处理扫码结果
        handleScanUrl(scanResult)
        businessPresenter?.onPageResume(this)
    }



    override fun getContext(): Context {
        return this
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Restarts the engine; this is also reached by dismissing the error dialog and by the cover
     * view's cancel tap.
     */
    override fun onSessionEnd() {
        //重新启动 扫码引擎
        scanView?.reScan()
    }

    override fun onSessionPause() {
        scanView?.pauseScan()
        reportScanPause()
    }

    override fun getScanResult(): String? {
        return scanResult
    }

    /**
     * With a null Bundle no result is set, so the caller sees the default RESULT_CANCELED unless a
     * result was set earlier.
     */
    override fun finishWithResult(bundle: Bundle?) {
        bundle?.let {
            setResult(Activity.RESULT_OK,
                Intent().putExtras(it)
            )
        }
        finish()
    }

    /**
     * The dialog is built on the first call and reused afterwards. Its dismiss listener restarts
     * scanning, and the isShowing check stops a second show while it is already visible.
     */
    override fun showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = EasyBikeDialog.Builder(this).setStyle(2).setWidthRatio(0.8f)
                .setContentView(
                    LayoutInflater.from(this)
                        .inflate(R.layout.view_scan_code_error_tips, null)
                )
                .setPositiveButtonRes(R.string.know) { dialog: DialogInterface, _: Int -> dialog.dismiss() }.build()
            errorDialog?.let {
                it.setOnDismissListener { onSessionEnd() }
            }

        }
        errorDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * 处理扫码结果 进行相关路由操作
     */
    private fun handleScanUrl(scanUrl: String) {
        ScanPlatformUrlHelper.handleScanResult(
            this, scanUrl, autoDispose(), openLockPresenter
        )
    }

    //打开/关闭闪光灯
    private fun toggleLight(){
        // Switches the light, then reads the new state back from the view to style the cover
        // button.
        scanView?.run {
            switchLight()
            coverView?.showLightStyle(this.isLightOn())
        }
    }

    //手动输入码开锁
    private fun openManualInput(){
        // With the default "platform" id, the click is reported and the manual entry page opens
        // with request code 1. Any other id unlocks directly with bikeNo and the Intent's
        // "isInstantResult" flag, which defaults to false.
        if(scanId== "platform"){
            reportUnlockClick()
            PlatformManualActivity.start(this@NewPlatformScanActivity, 1, false)
        }else{
            val isInstantResult=intent.getBooleanExtra("isInstantResult",false)
            openLockPresenter?.run {
               openLock(bikeNo?:"","", isInstantResult,scanId)
            }
        }
    }

    //结束扫码页的广播接收者
    private class ScanResultReceiver(var scanView: IAutoScanView) : BroadcastReceiver() {
        /**
         * A missing "result.data" extra leaves the Bundle null, and the page then finishes without
         * setting a result.
         */
        override fun onReceive(context: Context, accountIntent: Intent) {
            var bundle: Bundle? = null
            if (accountIntent.hasExtra("result.data")) {
                bundle = accountIntent.getBundleExtra("result.data")
            }
            scanView.finishWithResult(bundle)
        }
    }

    //注册结束扫码页的广播
    private fun registerScanReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app process with this
        // action.
        val filter = IntentFilter()
        filter.addAction("broadcase_finish_scan_action")
        val scanResultReceiver = ScanResultReceiver(this)
        this.scanResultReceiver = scanResultReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(scanResultReceiver, filter)
    }
    //点击退出扫码页面
    override 
     fun onClickClose() {
        // The presenter is told the page is hiding before finish is called.
        businessPresenter?.onPageHide(this@NewPlatformScanActivity)
        finish()
    }
    //点击手动输入码进行开锁
    override  fun onClickInputCode() {
        openManualInput()
        // The presenter's onPageShow runs after the manual input or unlock has started.
        businessPresenter?.onPageShow(this@NewPlatformScanActivity)
    }
    //点击闪光灯
    override fun onClickLight() {
        toggleLight()
    }
    override fun onClickCancel() {
        // Cancelling restarts the scan engine without closing the page.
        onSessionEnd()
    }



    /**
     * 点击手动输入码 上报
     */
    private fun reportUnlockClick() {
        val clickButtonEvent =
            ClickButtonEvent("platform", "all_sacn", "allscan.codeunlock")
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * 显示相机权限提示弹窗
     */
    private fun showCameraAuthDialog() {
        // Does nothing while finishing. Any showing dialog is dismissed first. The dialog is built
        // only when none exists, so later calls show the first built instance again.
        if (isFinishing) {
            return
        }
        hideCameraAuthDialog()
        val builder = EasyBikeDialog.Builder(this)
        builder.setTitle(getString(R.string.auth_title))
        builder.setMessage(getString(R.string.camera_auth_message))
        builder.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // The positive button sends the user to the settings screen through the scan view.
            scanView?.toSettingActivity(this@NewPlatformScanActivity)
        }
        if (authDialog == null) {
            authDialog = builder.build()
        }
        authDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }
    /**
     * 隐藏相机没有权限弹窗
     */
    private fun hideCameraAuthDialog() {
        // Safe to call when no dialog was ever built or it is already hidden.
        authDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
    fun onClickBluetoothScan() {

    }
}
