/*
 * Wraps the scan engine's view in a frame that sizes it and passes the host page's lifecycle,
 * listeners and controls through to it. The host sets listeners and options, then calls each
 * lifecycle method from the matching callback of its own page; each one forwards to the engine
 * view. Only onPause and markWindowFocus add behaviour, by first checking the two switches, while
 * every other call is passed through unchanged.
 */
package com.cytavel.scancode

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.cytavel.helloscan.OnScanLightListener
import com.cytavel.helloscan.OnScanSpeedListener
import com.cytavel.helloscan.OnScanSuccessResult
import com.cytavel.helloscan.ScanPermissionListener
import com.cytavel.helloscan.view.HelloScanView

/**
 * The old scan page's camera view, on the scan engine's [HelloScanView]. View type 1 fills the view, 0 keeps the camera
 * in a centred square; the result type is the engine's marker mode. With abOpt the scan restarts when the window
 * regains focus; with abOptCloseDriver the camera also stops while the page is paused.
 */
class ScanCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The only child, added at full size in init; onMeasure rewrites its layout params before each
     * measure pass.
     */
    val scanView = HelloScanView(context)
    var scanViewType = 1
        private set
    var abOpt = true
        private set
    var abOptCloseDriver = true
        private set

    init {
        addView(scanView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The size is applied only in onMeasure, so a relayout is requested for the new type to take
     * effect.
     */
    fun setScanViewType(type: Int) {
        scanViewType = type
        requestLayout()
    }

    fun setScanResultType(type: Int) {
        scanView.scanResultShowType = type
    }

    fun setAbOpt(abOpt: Boolean) {
        this.abOpt = abOpt
    }

    fun setAbOptCloseDriver(close: Boolean) {
        abOptCloseDriver = close
    }

    /**
     * The params are changed before super.onMeasure so the child is measured with them in the same
     * pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lp = scanView.layoutParams as LayoutParams
        if (scanViewType == 1) {
            lp.width = LayoutParams.MATCH_PARENT; lp.height = LayoutParams.MATCH_PARENT
        } else {
            // The square side is three quarters of the given width: for example, a width of 1080
            // px gives an 810 x 810 square in the centre.
            val side = MeasureSpec.getSize(widthMeasureSpec) * 3 / 4
            lp.width = side; lp.height = side; lp.gravity = Gravity.CENTER
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setDisableSoundAndVibration(disable: Boolean) = scanView.setDisableSoundAndVibration(disable)

    fun setLabelText(text: String) = scanView.setLabelText(text)

    fun setListeners(success: OnScanSuccessResult, speed: OnScanSpeedListener, light: OnScanLightListener,
                     permission: ScanPermissionListener) {
        scanView.onScanSuccess = success
        scanView.scanSpeedListener = speed
        scanView.scanLightListener = light
        scanView.permissionListener = permission
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) = scanView.onCreate(activity, savedInstanceState)
    fun onStart() = scanView.onStart()
    fun onResume() = scanView.onResume()

    /**
     * The engine's own pause always runs; the scan is paused on top of it only when
     * abOptCloseDriver is set.
     */
    fun onPause() {
        scanView.onPause()
        if (abOptCloseDriver) scanView.pauseScan()
    }

    fun onStop() = scanView.onStop()
    fun onDestroy() = scanView.onDestroy()

    /**
     * With abOpt off, focus changes are never passed on, so the engine does not see them.
     */
    fun markWindowFocus(focus: Boolean) {
        if (abOpt) scanView.markWindowFocus(focus)
    }

    fun pauseScan() = scanView.pauseScan()
    fun reScan() = scanView.reScan()
    fun switchLight() = scanView.switchLight()
    fun isLightOn() = scanView.isLightOn()
    fun toSettingActivity(context: Context) = scanView.toSettingActivity(context)
}
