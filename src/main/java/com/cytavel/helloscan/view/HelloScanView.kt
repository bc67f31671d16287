/*
 * Hosts a Huawei Scan Kit RemoteView inside a FrameLayout, draws a full-screen finder over it and
 * forwards each scan result or error to the registered listeners. onCreate asks for the camera
 * permission; only once it is granted are the remote view and finder built, scanning started and
 * the echo manager started with this view as its listener. Each result stops scanning, reports how
 * long the scan took, marks the results on the finder, calls the success listener and may play
 * feedback. curLifeStatus makes repeated start or stop calls do nothing, and regaining window
 * focus while stopped restarts scanning after a delay.
 */
package com.cytavel.helloscan.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.helloscan.HelloScanResult
import com.cytavel.helloscan.OnScanErrorResult
import com.cytavel.helloscan.OnScanLightListener
import com.cytavel.helloscan.OnScanResultClickListener
import com.cytavel.helloscan.OnScanSpeedListener
import com.cytavel.helloscan.OnScanSuccessResult
import com.cytavel.helloscan.OnScanSuccessResultWithBitmap
import com.cytavel.helloscan.ScanPermissionListener
import com.cytavel.helloscan.manager.ScanEcho
import com.cytavel.helloscan.manager.ScanEchoListener
import com.cytavel.helloscan.tracker.ScanTracker
import com.cytavel.helloscan.tracker.reportError
import com.cytavel.helloscan.tracker.reportException
import com.cytavel.majia.R
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.yanzhenjie.permission.AndPermission

/**
 * Custom view for scanning codes with Huawei Scan Kit
 */
class HelloScanView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attr, defStyleAttr), ScanEchoListener {

    /**
     * Screen width and height
     */
    companion object {
        /**
         * Shared by every instance and overwritten by getScanRect each time a remote view is
         * built, so they hold the pixel size of the display at the last build, or 0 before any
         * build.
         */
        var mScreenWidth: Int = 0
        var mScreenHeight: Int = 0
        /**
         * Wait before scanning restarts once the window regains focus: 1 * 1000L = 1000 ms.
         */
        private const val FOCUS_RE_SCAN_DELAY = 1 * 1000L
    }

    /**
     * Get the logical rectangle of scan view
     */
    private fun getScanRect(): Rect {
        // Init screen height and width
        val dm = resources.displayMetrics
        mScreenWidth = dm.widthPixels
        mScreenHeight = dm.heightPixels

        // finderView is set only here, so it stays null until the camera permission is granted;
        // setLabelText and setResultClickListener called earlier have no effect.
        finderView = findViewById(R.id.scan_view_finder)
        finderView?.run {
            // The finder gets the same full-display size as the scan rectangle, so its drawing
            // lines up with the area being scanned.
            layoutParams = LayoutParams(mScreenWidth, mScreenHeight)
            drawLaserEnable = true
        }

        // The scanned area covers the whole screen, starting from the upper left corner of the view.
        return Rect().apply {
            // A 1080 x 2340 display, for example, gives Rect(0, 0, 1080, 2340).
            left = 0
            right = mScreenWidth
            top = 0
            bottom = mScreenHeight
        }
    }

    /**
     * Although lazy, it is first read in init, so it is created while the view is being
     * constructed.
     */
    val tracker: ScanTracker by lazy {
        ScanTracker()
    }

    /**
     * Created on first use, which is normally the echoManager.start call after permission is
     * granted.
     */
    private val echoManager: ScanEcho by lazy {
        ScanEcho()
    }

    var onScanError: OnScanErrorResult? = null
    var onScanSuccess: OnScanSuccessResult? = null
    var scanLightListener: OnScanLightListener? = null
    var scanSpeedListener: OnScanSpeedListener? = null
    var permissionListener: ScanPermissionListener? = null

    /**
     * Auto light flag handed to the echo manager
     */
    var autoLight: Boolean = true

    /**
     * Result point bitmap width and height
     */
    private val RESULT_BITMAP_WIDTH = 36f
    private val RESULT_BITMAP_HEIGHT = 36f

    /**
     * Scan status
     */
    private val INIT_LIFE_STATUS = 0
    private val START_LIFE_STATUS = 1
    private val STOP_LIFE_STATUS = 2
    /**
     * Starts at INIT so the first startScan runs; after that, START and STOP let startScan and
     * stopScan act only when the state actually changes.
     */
    private var curLifeStatus = INIT_LIFE_STATUS

    private var remoteView: RemoteView? = null
    private var finderView: HelloScanViewFinder? = null
    private var savedInstanceState: Bundle? = null
    /**
     * Read only while the remote view is built, so enableReturnBitmap must be called before the
     * camera permission is granted.
     */
    private var enableReturnBitmap = false

    private var activity: Activity? = null

    /**
     * Set when scanning starts and cleared to 0 once its elapsed time has been reported, so the
     * time is reported once per start.
     */
    private var readyTime = 0L // Start time of single scanning
    private var focusReScan: Runnable? = null

    // show type of scan result markers, 0 shows none
    var scanResultShowType = 1

    // no beep or vibration on a result
    private var disableSoundAndVibration = false

    fun setDisableSoundAndVibration(disable: Boolean) {
        disableSoundAndVibration = disable
    }

    /**
     * The tracker is set up before the layout is inflated, so trackEvent calls made later have a
     * tracker ready.
     */
    init {
        tracker.initTracker()
        View.inflate(context, R.layout.view_hello_scan, this)
    }

    /**
     * Keeps the order of the Scan Kit array and copies each entry's original value, border
     * rectangle and original bitmap into a HelloScanResult.
     */
    private fun createScanResult(result: Array<HmsScan>): List<HelloScanResult> {
        return arrayListOf<HelloScanResult>().apply {
            result.forEach {
                add(HelloScanResult(it.originalValue).apply {
                    rect = it.borderRect
                    bitmap = it.originalBitmap
                })
            }
        }
    }

    /**
     * Set the scanning callback
     */
    private fun initRemoteView(activity: Activity, savedInstanceState: Bundle?) {
        val context: Context = activity
        val rect: Rect = getScanRect()
        val builder = RemoteView.Builder().setContext(context).setBoundingBox(rect)
            .setFormat(0)
        // The builder reads this flag only here; changing it after the build has no effect on this
        // remote view.
        if (enableReturnBitmap) {
            builder.enableReturnBitmap()
        }
        val remoteView = builder
            .build()

        // Hands the saved state to the remote view before its callbacks are set and before
        // startScan calls onStart.
        remoteView.onCreate(savedInstanceState)
        remoteView.setOnResultCallback { result ->
            tracker.markScanResult()
            // Stopping first puts the status at STOP, so a later focus gain or reScan can restart
            // scanning.
            stopScan()
            handleScanSpeed()
            val scanResult = createScanResult(result)
            if (scanResultShowType != 0) {
                showCenterPoints(scanResult)
            }
            // An empty result array gives an empty text and a null bitmap; when several codes are
            // found, only the first one's text and bitmap reach the listener.
            var text = ""
            var bitmap: Bitmap? = null
            if (scanResult.isNotEmpty()) {
                text = scanResult[0].text ?: ""
                bitmap = scanResult[0].bitmap
            }
            tracker.trackEvent("result", text)
            // receive the result callback
            val onScanSuccess = onScanSuccess
            // Listeners that implement the bitmap subtype also receive the bitmap, which may be
            // null.
            if (onScanSuccess is OnScanSuccessResultWithBitmap) {
                onScanSuccess.onSuccess(text, bitmap)
            } else {
                onScanSuccess?.onSuccess(text)
            }
            // Listeners are told the light is off after every result.
            scanLightListener?.onLightChanged(false)
            if (!disableSoundAndVibration) echoManager.playFeedback(activity)
        }

        remoteView.setOnErrorCallback { it ->
            reportError("scanError", it.toString())
            // Closes the timing of this scan, so the elapsed time is reported for errors as well
            // as results.
            handleScanSpeed()
            // error code 1: no camera permission
            if (1 == it) {
                permissionListener?.onDenied()
            }
            onScanError?.onError(it)
        }

        this.remoteView = remoteView

        // add scanning view to view container
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val rim1 = findViewById<FrameLayout>(R.id.rim1)
        // The inflated layout must contain rim1; if it is missing, !! throws here.
        rim1!!.addView(remoteView, params)

        tracker.trackEvent("addRemoteViewFinish")
    }

    /**
     * Removes a pending restart but leaves the field set; a task that has already run is
     * unaffected.
     */
    private fun removeCurRescan() {
        val task = focusReScan
        HiLogger.i("newScanPath", "-移除 runnable")
        if (task != null) {
            removeCallbacks(task)
        }
    }

    private fun showCenterPoints(scanResults: List<HelloScanResult>) {
        // More than one result uses the arrow drawable; one result, or an empty list, uses the
        // dot.
        val bitmap: Bitmap = if (scanResults.size > 1) {
            // several results are marked with arrows
            BitmapFactory.decodeResource(resources, R.drawable.scan_success_arrow_new);
        } else {
            // a single result is marked with a dot
            BitmapFactory.decodeResource(resources, R.drawable.scan_success_dot_new);
        }
        finderView?.drawResultPoints(bitmap, RESULT_BITMAP_WIDTH, RESULT_BITMAP_HEIGHT, scanResults)
    }

    private fun startAfterPermission(activity: Activity, savedInstanceState: Bundle?) {
        tracker.trackEvent("pStart")
        // On grant the remote view is built, the status is reset to INIT so startScan always runs,
        // and the echo manager is started. An exception skips the remaining steps and is only
        // reported.
        AndPermission.with(context).runtime().permission("android.permission.CAMERA").onGranted {
            try {
                tracker.trackEvent("pGrant")
                permissionListener?.onGranted()
                initRemoteView(activity, savedInstanceState)
                curLifeStatus = INIT_LIFE_STATUS
                startScan()
                echoManager.start(context, this, autoLight)
            } catch (e: Exception) {
                reportException("pGrantException", e.message)
            }
        }.onDenied {
            tracker.trackEvent("pDeny")
            try {
                permissionListener?.onDenied()
            } catch (e: Exception) {
                reportException("pDenyException", e.message)
            }
        }.start()
    }

    /**
     * Drops a pending focus restart so it cannot run after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(focusReScan)
    }

    /**
     * Does nothing before the remote view exists or while scanning is already running.
     */
    private fun startScan() {
        if (remoteView != null && START_LIFE_STATUS != curLifeStatus) {
            HiLogger.i("newScanPath", "-scanview-开始扫码-")
            curLifeStatus = START_LIFE_STATUS
            remoteView?.onStart()
            finderView?.drawViewfinder()

            readyTime = System.currentTimeMillis()
            tracker.markScanStart()
            scanSpeedListener?.onScanStart()
        }
    }

    /**
     * Does nothing before the remote view exists or when scanning is already stopped.
     */
    private fun stopScan() {
        if (remoteView != null && STOP_LIFE_STATUS != curLifeStatus) {
            HiLogger.i("newScanPath", "-scanview-停止扫码-")
            curLifeStatus = STOP_LIFE_STATUS
            remoteView?.onStop()
        }
    }

    /**
     * Example: a scan started at 1000 ms that yields a result at 1450 ms reports 450 ms; a second
     * callback before the next start reports nothing.
     */
    private fun handleScanSpeed() {
        if (readyTime > 0) {
            scanSpeedListener?.onScanSpeed(System.currentTimeMillis() - readyTime)
            readyTime = 0
        }
    }

    fun enableReturnBitmap() {
        enableReturnBitmap = true
    }

    /**
     * Reports off while no remote view has been built.
     */
    override fun isLightOn(): Boolean {
        return remoteView?.lightStatus ?: false
    }

    fun markWindowFocus(focus: Boolean) {
        tracker.onWindowFocusChanged(focus)
        // A restart is only scheduled when scanning had been stopped, such as after a result or
        // pauseScan.
        if (focus && curLifeStatus == STOP_LIFE_STATUS) {
            tracker.trackEvent("lStart", "focus_rescan")
            removeCurRescan()
            // restart scanning after a short delay
            focusReScan = object : Runnable {
                override fun run() {
                    startScan()
                }
            }
            postDelayed(focusReScan, FOCUS_RE_SCAN_DELAY)
        }
        // Losing focus cancels a restart still waiting to run.
        if (!focus) {
            removeCurRescan()
        }
    }

    /**
     * Entry point: the activity and state are kept so a return from the settings screen can repeat
     * the permission flow.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        tracker.trackEvent("create")
        this.savedInstanceState = savedInstanceState
        this.activity = activity
        startAfterPermission(activity, savedInstanceState)
    }

    /**
     * Also releases the finder and stops the echo manager, ending light handling.
     */
    fun onDestroy() {
        tracker.release()
        remoteView?.onDestroy()
        finderView?.release()
        echoManager.stop()
    }

    /**
     * Forwards pause to the remote view without changing curLifeStatus.
     */
    fun onPause() {
        HiLogger.i("newScanPath", "-scanview-[onPause] ")
        tracker.trackEvent("lPause")
        remoteView?.onPause()
    }

    fun onResume() {
        HiLogger.i("newScanPath", "-scanview-[onResume] ")
        tracker.trackEvent("lResume")
        remoteView?.onResume()
    }

    /**
     * Restarts scanning only if it was stopped, or if it has not started since the remote view was
     * built.
     */
    fun onStart() {
        HiLogger.i("newScanPath", "-scanview-life-onStart ")
        tracker.trackEvent("lStart")
        startScan()
    }

    fun onStop() {
        HiLogger.i("newScanPath", "-scanview-life-onStop ")
        tracker.trackEvent("lStop")
        stopScan()
    }

    /**
     * Same effect as onStop but tracked under a separate label.
     */
    fun pauseScan() {
        HiLogger.i("newScanPath", "-scanview-[pauseScan] ")
        tracker.trackEvent("lStop", "pauseScan")
        stopScan()
    }

    /**
     * Takes effect only after a stop; while scanning, startScan does nothing.
     */
    fun reScan() {
        HiLogger.i("newScanPath", "-scanview-[reScan] ")
        tracker.trackEvent("lStart", "reScan")
        startScan()
    }

    fun setLabelText(labelString: String) {
        // The second argument tells the finder whether result markers are shown.
        finderView?.setLabelText(labelString, scanResultShowType != 0)
    }

    fun setLightValue(lightValue: Int) {
        echoManager.setLightThreshold(lightValue)
    }

    fun setResultClickListener(listener: OnScanResultClickListener) {
        finderView?.resultClickListener = listener
    }

    /**
     * If scanning was stopped it is restarted first, then the light is toggled and the echo
     * manager is told the light change was handled.
     */
    fun switchLight() {
        tracker.trackEvent("switchLight")
        if (STOP_LIFE_STATUS == curLifeStatus) {
            reScan()
        }
        remoteView?.switchLight()
        echoManager.markLightHandled()
    }

    fun toSettingActivity(context: Context) {
        // On return from the settings screen the permission flow runs again with the stored
        // activity; before onCreate nothing happens.
        AndPermission.with(context).runtime().setting().onComeback {
            tracker.trackEvent("pBackFromSetting")
            val activity = activity
            if (activity != null) {
                startAfterPermission(activity, savedInstanceState)
            }
        }.start()
    }

    /**
     * Called through ScanEchoListener; switchLight toggles the light, and listeners get the status
     * read back from the remote view afterwards.
     */
    override fun toggleLight(on: Boolean) {
        remoteView?.switchLight()
        scanLightListener?.onLightChanged(isLightOn())
    }
}
