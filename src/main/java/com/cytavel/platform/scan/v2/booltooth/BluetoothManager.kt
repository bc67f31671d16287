/*
 * Guides the user through turning Bluetooth on for scanning: showTips anchors a tips popup under a
 * view, tapping it opens a second confirm popup 51dp below the anchor, and confirming runs the
 * permission and enable flow. Results reach the caller's ScanBluetoothCallback directly, through
 * onActivityResult for the system enable dialog, or through a one-shot listener on the shared
 * ScanBluetoothStateReceiver after adapter.enable(). The callback, the two lazily built popups and
 * the enableRequested flag are shared across these paths. The host must forward onActivityResult
 * and call release when done, which dismisses both popups and drops the callback.
 */
package com.cytavel.platform.scan.v2.booltooth

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.SystemUtils
import com.yanzhenjie.permission.AndPermission

class BluetoothManager(val application: Application) {
    companion object {

        // request code of the system "enable Bluetooth" dialog
        const val enableRequestCode = 1000
    }

    /**
     * True while the one-shot state listener is registered after an enable call, so repeated
     * enable calls do not stack duplicate listeners; that listener clears it on the next state
     * event.
     */
    private var enableRequested = false

    private var tipsWindow: PopupWindow? = null
    private var openBluetoothWindow: PopupWindow? = null

    /**
     * Replaced by every showTips call, so only the latest caller is notified; release sets it to
     * null.
     */
    private var callback: ScanBluetoothCallback? = null
    /**
     * Built with the application context so it is not tied to one activity; every listener,
     * including the one-shot one below, is added to it.
     */
    private var stateReceiver: ScanBluetoothStateReceiver? = ScanBluetoothStateReceiver(application)


    /**
     * Confirm closes this popup and then starts the enable flow; cancel reports onBluetoothCancel
     * first, then closes it.
     */
    private fun createOpenBluetoothView(activity: Activity): View {
        val rootView =
            LayoutInflater.from(activity).inflate(R.layout.scan_view_open_bluetoolth, null)
        rootView.findViewById<TextView>(R.id.confirmTv)!!.setOnClickListener {
            dismissPopup(openBluetoothWindow)
            checkAndEnableBluetooth(activity)
        }
        rootView.findViewById<TextView>(R.id.cancelTv)!!.setOnClickListener {
            callback?.onBluetoothCancel()
            dismissPopup(openBluetoothWindow)
        }
        return rootView
    }
    /**
     * Shared builder for both popups: full width, wrap height, no animation, transparent
     * background, not focusable and not closed by outside touches, with clipping off so it may
     * extend past the screen edge.
     */
    private fun createPopupWindow(contentView: View): PopupWindow {
        val popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isClippingEnabled = false
        popupWindow.animationStyle = 0
        popupWindow.isOutsideTouchable = false
        popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        return popupWindow
    }

    /**
     * Turns the adapter on directly and waits for the resulting state change, registering without
     * a lifecycle owner so only the listener itself removes it.
     */
    private fun enableBluetooth(bluetoothAdapter: BluetoothAdapter) {
        bluetoothAdapter.enable()
        if (!enableRequested) {
            enableRequested = true
            registerStateListener(null, bluetoothStateListener)
        }
    }

    /**
     * Null or hidden popups are ignored; a failing dismiss is tracked as a scan_exception event
     * instead of being thrown.
     */
    private fun dismissPopup(popupWindow: PopupWindow?) {
        if (popupWindow?.isShowing == true) {
            try {
                popupWindow.dismiss()
            } catch (e: Exception) {
                HiUBT.getInstance().track(CustomUbtEvent(e.message, "scan_exception"))
            }
        }
    }

    /**
     * When the enable flow throws, the config flag decides whether to recover: on Android 12 and
     * later only a message containing Permission (any case) shows a long toast and reports cancel,
     * other messages are silent; below 12 it falls back to the system enable dialog, whose answer
     * returns through onActivityResult.
     */
    private fun checkAndEnableBluetooth(activity: Activity) {
        try {
            ensureBluetoothEnabled(activity)
        } catch (e: Exception) {
            HiUBT.getInstance().track(CustomUbtEvent(e.message, "scan_exception"))
            if (shouldCheckPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    //针对Android12的适配
                    if (e.message?.contains("Permission", true) == true) {
                        Toast.makeText(activity, "请先确认已经在设置中心打开蓝牙权限!", Toast.LENGTH_LONG)
                            .show()
                        callback?.onBluetoothCancel()
                    }
                } else {
                    startEnableActivity(activity)
                }
            }
        }
    }

    /**
     * Available dismisses the tips popup before telling the callback; unavailable leaves it
     * showing.
     */
    private fun notifyBluetoothState(isAvailable: Boolean) {
        if (isAvailable) {
            dismissPopup(tipsWindow)
            callback?.onBluetoothStateChanged(true)
        } else {
            callback?.onBluetoothStateChanged(false)
        }
    }

    /**
     * On Android 12+ both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted; if either is
     * missing both are requested at runtime, a grant reruns the enabled check and a denial reports
     * cancel. Older versions skip the permission step. An adapter that is already on is reported
     * as available at once.
     */
    private fun ensureBluetoothEnabled(activity: Activity) {
        val bluetoothAdapter = SystemUtils.getBluetoothAdapter(activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (bluetoothAdapter.isEnabled) {
                    notifyBluetoothState(true)
                } else {
                    enableBluetooth(bluetoothAdapter)
                }
            } else {
                AndPermission.with(activity)
                    .runtime().permission(
                        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
                    ).onGranted { _ ->
                        if (bluetoothAdapter.isEnabled) {
                            notifyBluetoothState(true)
                        } else {
                            enableBluetooth(bluetoothAdapter)
                        }
                    }.onDenied { _ ->
                        callback?.onBluetoothCancel()
                    }.start()
            }
        } else {
            if (bluetoothAdapter.isEnabled) {
                notifyBluetoothState(true)
            } else {
                enableBluetooth(bluetoothAdapter)
            }
        }
    }

    private fun startEnableActivity(activity: Activity) {
        activity.startActivityForResult(
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
            enableRequestCode
        )
    }

    /**
     * Reads scan_permission_opt from the Platform config module; a missing key and a null result
     * both count as true.
     */
    private fun shouldCheckPermission(): Boolean {
        return ConfigCenterManager.requireInstance()
            .getModuleAccessor("Platform")
            .getBoolean("scan_permission_opt", true) ?: true
    }

    /**
     * Must be called from the host activity's onActivityResult; only request code 1000 is handled,
     * and any result other than RESULT_OK is reported as unavailable.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (enableRequestCode == requestCode) {
            notifyBluetoothState(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * Stores the callback, builds the tips popup on the first call only, and shows it below the
     * anchor unless it is already showing or the activity is finishing. Because the popup is
     * cached, the tips text and the activity and anchor used by its click handler all come from
     * the first call; null or empty text falls back to the default string.
     */
    fun showTips(
        activity: Activity,
        anchor: View,
        tipsText: String?,
        callback: ScanBluetoothCallback?
    ) {
        this.callback = callback

        if (tipsWindow == null) {
            val rootView =
                LayoutInflater.from(activity).inflate(R.layout.scan_bluetooth_tips, null)
            val tipsTv = rootView.findViewById<TextView>(R.id.tipsTv)!!
            tipsTv.text = if (tipsText.isNullOrEmpty()) {
                tipsTv.context.getString(R.string.scan_bluetooth_tips_default)
            } else {
                tipsText
            }
            // Builds the confirm popup on the first tap; taps while it is showing do nothing, and
            // taps after the activity starts finishing are only tracked.
            rootView.findViewById<ViewGroup>(R.id.contentView)!!.setOnClickListener {
                if (null == openBluetoothWindow) {
                    openBluetoothWindow = createPopupWindow(createOpenBluetoothView(activity))
                }
                openBluetoothWindow?.let { popup ->
                    if (popup.isShowing) {
                        return@setOnClickListener
                    }
                    if (activity.isFinishing) {
                        HiUBT.getInstance().track(
                            CustomUbtEvent(
                                "open_bluetooth_pop",
                                "scan_bluetooth_exception"
                            ).putBusinessInfo(
                                "activity",
                                activity.javaClass?.canonicalName ?: "className"
                            )
                        )
                        return@setOnClickListener
                    }
                    try {
                        popup.showAsDropDown(
                            anchor,
                            0,
                            DeviceUtil.dp2px(rootView.context, 51.0f)
                        )
                    } catch (e: Exception) {
                    }
                }
            }

            // Every dismissal of the tips popup, whether from notifyBluetoothState, hideTips or
            // release, reports onBluetoothIdle.
            tipsWindow = createPopupWindow(rootView).apply {
                setOnDismissListener {
                    this@BluetoothManager.callback?.onBluetoothIdle()
                }
            }
        }
        tipsWindow?.let { popup ->
            if (popup.isShowing) {
                return
            }
            if (activity.isFinishing) {
                HiUBT.getInstance().track(
                    CustomUbtEvent(
                        "show_bluetooth_tips_pop",
                        "scan_bluetooth_exception"
                    ).putBusinessInfo(
                        "activity",
                        activity.javaClass?.canonicalName ?: "className"
                    )
                )
                return@let
            }
            // Fires before the show attempt, so it is reported even when showAsDropDown throws and
            // the exception is swallowed.
            this@BluetoothManager.callback?.onTipsShow()
            try {
                popup.showAsDropDown(anchor)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Dismisses only when isBluetoothAvailable is true, so a null context or a supported but
     * disabled adapter keeps the tips visible.
     */
    fun hideTips(context: Context?) {
        tipsWindow?.let { popup ->
            if (isBluetoothAvailable(context)) {
                dismissPopup(popup)
            }
        }
    }

    /**
     * With a lifecycle owner the listener is removed by SimpleLifecycleObserver's callback; with
     * null it stays until unregisterStateListener is called.
     */
    fun registerStateListener(
        lifecycleOwner: LifecycleOwner? = null,
        listener: (ScanBluetoothState) -> Unit
    ) {
        lifecycleOwner?.lifecycle?.addObserver(SimpleLifecycleObserver {
            unregisterStateListener(listener)
        })
        stateReceiver?.addListener(listener)
    }

    fun unregisterStateListener(listener: (ScanBluetoothState) -> Unit) {
        stateReceiver?.removeListener(listener)
    }

    fun setEnableRequested(enableRequested: Boolean) {
        this.enableRequested = enableRequested
    }

    fun getEnableRequested(): Boolean {
        return enableRequested
    }

    /**
     * A device without BLE support counts as available so the flow is not blocked on it: with no
     * adapter isBluetoothSupported is false and the result is true. A null context gives false.
     */
    fun isBluetoothAvailable(context: Context?): Boolean {
        if (null == context) return false
        return !isBluetoothSupported(context) || isBluetoothEnabled(context)
    }

    fun release() {
        dismissPopup(tipsWindow)
        dismissPopup(openBluetoothWindow)
        callback = null
    }

    // one-shot listener: reports the new state, then unregisters itself
    private val bluetoothStateListener = object : (ScanBluetoothState) -> Unit {
        // Any state except STATE_TURNING_OFF is reported as available; the flag is then cleared so
        // a later enable call can register this listener again.
        override fun invoke(state: ScanBluetoothState) {
            notifyBluetoothState(state != ScanBluetoothState.STATE_TURNING_OFF)
            setEnableRequested(false)
            unregisterStateListener(this)
        }
    }
}
