/*
 * Base dialog fragment whose subclasses supply a layout resource. That layout is inflated into a
 * FrameLayout built for each view. The fragment is shown either as a themed centred dialog or as a
 * material bottom sheet, depending on isBottomSheet(). The activity captured in onAttach builds
 * the bottom sheet dialog, the content frame and toasts, so these steps need the fragment attached
 * first. A CoroutineSupport made with each view is told when the view is destroyed and when the
 * dialog is dismissed. The sizing and gravity helpers act on the dialog window only once it
 * exists.
 */
package com.cytavel.vehicle.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast

abstract class BlockStyleNotDialog : DialogFragment(), DialogInterface {

    private var confirmCallback: ((text: String, param: String, refresh: Boolean, target: Int) -> Unit)? = null

    private var closeCallback: ((text: String, param: String) -> Unit)? = null
    private var coroutineSupport: CoroutineSupport? = null
    private var contentLayout: FrameLayout? = null
    private var bitmap: Bitmap? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Set only in onAttach; reading it earlier throws, which showToast guards against with
     * isInitialized but isActivityFinishing does not.
     */
    protected lateinit var hostActivity: Activity
        private set

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        cancelListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    fun setBitmap(b: Bitmap?) {
        bitmap = b
    }

    open fun isBottomSheet(): Boolean{
        return false
    }

    /**
     * Bottom sheets are built with getTheme(), which then returns the fragment's default theme.
     * The default path also reads getTheme(), so plain dialogs get AppTheme_VehicleDialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if(isBottomSheet()){
            return BottomSheetDialog(hostActivity,theme)
        }
        return super.onCreateDialog(savedInstanceState)
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    protected fun getContentLayout() = contentLayout

    protected fun setContentLayout(layout: FrameLayout?) {
        contentLayout = layout
    }

    protected fun setActivity(activity: Activity) {
        hostActivity = activity
    }

    override fun getTheme(): Int {
        return if(isBottomSheet()){
            super.getTheme()
        }else{
            R.style.AppTheme_VehicleDialog
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        setActivity(activity)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * The listener receives this fragment as the DialogInterface, not the platform dialog.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * A new CoroutineSupport is created on every call, replacing any passed to setCoroutineSupport
     * earlier.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        coroutineSupport = CoroutineSupport()
        contentLayout = FrameLayout(hostActivity)
        val resId = getLayoutResId()
        // A resId of 0 or less, or an inflation that throws, leaves the returned frame empty
        // rather than failing.
        if (resId > 0) {
            var contentView: View? = null
            try {
                // With a null root, the layout's own root layout_ attributes are dropped and the
                // frame's default params apply.
                contentView = inflater.inflate(resId, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (contentView != null) {
                contentLayout?.addView(contentView)
            }
        }
        return contentLayout
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Returns early when the dialog is already visible, so repeated calls do not add a
            // second instance.
            if (isDialogShowing()) {
                return
            }
            super.show(manager, tag)
        } catch (e: Exception) {
            // If the normal show throws, for example once state is saved, the fragment is added
            // through a transaction committed allowing state loss; a second failure is only
            // printed.
            try {
                val ft = manager.beginTransaction()
                ft.add(this, tag)
                ft.commitAllowingStateLoss()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }

    }

    fun isDialogShowing(): Boolean {
        // False before the dialog has been created.
        val dialog=getDialog()?:return false
        return dialog.isShowing
    }

    open fun onContentReady() {}

    abstract fun getLayoutResId(): Int

    open fun showDialog(manager: FragmentManager) {
        // The tag is the runtime subclass name, so each subclass gets its own tag.
        show(manager, javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        // Width is reset on every resume to the default 0.8 of screen width, overriding an earlier
        // setDialogWidth or setFullScreenLayout.
        setDialogWidth()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        coroutineSupport?.onViewDestroyed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    protected fun getCoroutineSupport() = coroutineSupport

    protected fun setCoroutineSupport(support: CoroutineSupport?) {
        coroutineSupport = support
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework dismissal, passing this fragment, and before CoroutineSupport
        // is notified.
        dismissListener?.onDismiss(this)
        coroutineSupport?.onDialogDismissed()
    }

    override fun cancel() {
        dialog?.cancel()
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (exp: Exception) {
            // Falls back to dismissAllowingStateLoss when the regular dismissal throws.
            dismissAllowingStateLoss()
        }
    }

    fun getConfirmCallback() = confirmCallback

    fun setConfirmCallback(callback: ((text: String, param: String, refresh: Boolean, target: Int) -> Unit)?) {
        confirmCallback = callback
    }

    fun getCloseCallback() = closeCallback

    fun setCloseCallback(callback: ((type: String, text: String) -> Unit)?) {
        closeCallback = callback
    }

    fun setCallbacks(confirmCallback: (text: String, param: String, refresh: Boolean, target: Int) -> Unit, closeCallBack: (type: String, text: String) -> Unit) {
        this.confirmCallback = confirmCallback
        this.closeCallback = closeCallBack
    }

    fun setDialogGravity(gravity: Int=Gravity.CENTER) {
        this.dialog?.window?.setGravity(gravity)
    }

    fun setBottomGravity(){
        setDialogGravity(Gravity.BOTTOM)
    }

    fun setFullScreenLayout(){
        if(isBottomSheet()){
            return
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * A fraction of 1.0 or more means MATCH_PARENT; below that it is scaled by screen pixels, so
     * 0.8 on a 1080 px screen gives 864 px. Height is always WRAP_CONTENT. Bottom sheets and a
     * missing window are skipped.
     */
    fun setDialogWidth(width:Float=0.8f) {
        if(isBottomSheet()){
            return
        }
        var realWidth = width
        val window = dialog?.window?:return
        if (width >= 1.0f) {
            realWidth = ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
        } else {
            realWidth = resources.displayMetrics.widthPixels * width
        }
        window.setLayout(realWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setBottomSheetPeekHeight(peekHeight:Int){
        // Walks from the content view to its parent FrameLayout, whose CoordinatorLayout params
        // hold the BottomSheetBehavior. Any cast failure, as with a plain dialog, is caught and
        // printed, so nothing changes.
        val v=view?:return
        try {
            val parent = v.parent
            val parentLayoutParams = parent as FrameLayout
            val params = parentLayoutParams.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior as BottomSheetBehavior<*>?
            behavior?.peekHeight = peekHeight
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setBottomSheetTouchCancelable(){
        if(!isBottomSheet()){
            return
        }
        try {
            val v=view?:return
            val parent = v.parent
            val parentLayoutParams = parent as FrameLayout
            val params = parentLayoutParams.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = params?.behavior as? BottomSheetBehavior<*>
            // This replaces any callback set earlier through setBottomSheetCallback on the same
            // behavior.
            behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // 拖动时保持展开，避免手势关闭
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Does nothing when the dialog has not been created yet.
     */
    fun setCanceledOnTouchOutside(canceled:Boolean=true){
        dialog?.setCanceledOnTouchOutside(canceled)
    }

    fun setSoftInputAdjustResize() {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    protected fun isActivityFinishing() = hostActivity.isFinishing

    /**
     * Skips silently when no activity is attached, the activity is finishing or the message is
     * null or empty; toast errors are only printed.
     */
    protected fun showToast(msg: String) {
        if (!this::hostActivity.isInitialized) {
            return
        }
        if (isActivityFinishing()) {
            return
        }
        if (TextUtils.isEmpty(msg)) {
            return
        }
        try {
            HMUIToast.toast(hostActivity, msg)
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * 判断本地记录是否不为空
     */
    protected fun hasCachedData(): Boolean {
        // A null record counts as empty, so this is true only for a non-empty string.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getRecordDB().record())
    }

    companion object {

        const val ERROR_IMAGE_URL = "https://resource.example/bg_error.png"

    }

}
