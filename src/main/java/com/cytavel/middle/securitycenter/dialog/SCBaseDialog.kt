/*
 * A base DialogFragment that shows either a centered window dialog or a bottom sheet, depending on
 * isBottomSheetMode, and wraps the subclass layout in a FrameLayout root. The calls must run in
 * this order: onAttach stores hostActivity, then onCreateDialog and onCreateView use it, and
 * onCreateView creates the CoroutineSupport and calls presenter.onCreate. Later lifecycle
 * callbacks are forwarded to the optional presenter, which is released in onDestroyView, so
 * setPresenter has to run before the view is created. Loading and toast calls go to the host when
 * it is a BaseActivity; otherwise the dialog shows its own HMUILoadingDialog.
 */
package com.cytavel.middle.securitycenter.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.ui.widget.HMUIToast

abstract class SCBaseDialog : DialogFragment(),
    DialogInterface, ErrorMessageView, LoadingMessageView, LoadingView, MessageView {

    /**
     * Reads hostActivity, so every caller first checks ::hostActivity.isInitialized; without that
     * check the lateinit access throws.
     */
    private val isActivityFinishing: Boolean
        get() {
            return hostActivity.isFinishing
        }

    private var cancelListener: DialogInterface.OnCancelListener? = null
    /**
     * Assigned in onAttach; reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var hostActivity: Activity
    /**
     * Replaced in each onCreateView; its only child is the inflated layout, and it stays empty
     * when inflation fails or there is no layout id.
     */
    protected lateinit var rootView: FrameLayout
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * A new instance is made on every onCreateView; it is told about view destruction and about
     * dismissal.
     */
    protected var coroutineSupport: CoroutineSupport? = null
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Used only when the host activity is not a BaseActivity.
     */
    private var loadingDialog: HMUILoadingDialog? = null
    /**
     * Cleared in onDestroyView, so a view created again gets no presenter callbacks unless
     * setPresenter is called again.
     */
    private var presenter: BasePresenter? = null
    /**
     * Overriding this to true switches onCreateDialog to BottomSheetDialog and the theme to the
     * default, and turns the width and full-screen helpers into no-ops.
     */
    open val isBottomSheetMode: Boolean
        get() = false

    open fun onExtraSetup() {

    }

    /**
     * onCancel calls this listener with the fragment itself, not the underlying Dialog, as the
     * DialogInterface.
     */
    fun setOnCancelListener(onCancelListener: DialogInterface.OnCancelListener) {
        cancelListener = onCancelListener
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        dismissListener = onDismissListener
    }

    fun setPresenter(presenter: BasePresenter) {
        this.presenter = presenter
    }

    /**
     * For example, on a screen 1080 px wide, the default 0.8 gives 864 px, and any multiple of 1
     * or more gives MATCH_PARENT. onResume calls this with the default, so an earlier
     * setFullScreen layout is replaced on each resume.
     */
    fun setDialogWidth(multiple: Float = 0.8f) {
        if(isBottomSheetMode){
            return
        }
        // Before onCreateDialog there is no window, so the call does nothing.
        val window = dialog?.window ?: return
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val windowWidth =
            if (multiple >= 1f) ViewGroup.LayoutParams.MATCH_PARENT else (resources.displayMetrics.widthPixels * multiple).toInt()
        window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    /**
     * 设置 BottomSheetDialog 高度
     */
    fun setPeekHeight(height:Int){
        // The content view sits inside the bottom sheet FrameLayout of a BottomSheetDialog, and
        // that frame's CoordinatorLayout params carry the BottomSheetBehavior; it needs a created
        // view.
        val container = view ?: return
        val bottomSheet = container.parent as FrameLayout
        val params = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        (params.behavior as BottomSheetBehavior<*>?)?.setPeekHeight(height)
    }

    open fun show(fragmentManager: FragmentManager) {
        // Uses the class name as the tag; showNow commits synchronously, so the dialog exists when
        // this returns.
        showNow(fragmentManager, this.javaClass.name)
    }

    protected fun showToast(msg: String) {
        // The toast is dropped quietly when there is no host yet, when the host is finishing, or
        // when the message is null or empty.
        if (!::hostActivity.isInitialized) {
            return
        }
        if (isActivityFinishing) {
            return
        }
        if (TextUtils.isEmpty(msg)) {
            return
        }
        try {
            HMUIToast.toast(hostActivity, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTouchOutsideCancelable(cancelable: Boolean = true) {
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    fun setWindowAnimations(animations: Int) {
        dialog?.window?.setWindowAnimations(animations)
    }

    fun isDialogShowing(): Boolean {
        // Returns false when no Dialog has been created.
        return dialog?.isShowing == true
    }

    /**
     * 设置 window 的对齐方式。
     */
    fun setGravity(gravity: Int = Gravity.CENTER) {
        dialog?.window?.setGravity(gravity)
    }

    /**
     * 取消对话框
     * */
    override fun cancel() {
        val dialog = dialog
        // Cancelling the Dialog reaches onCancel below, which then notifies cancelListener.
        dialog?.cancel()
    }

    override fun dismiss() {
        // If the normal dismiss transaction throws, for example after state was saved, the
        // fragment is removed while allowing state loss.
        try {
            super.dismiss()
        } catch (e: Exception) {
            dismissAllowingStateLoss()
        }
    }

    override fun getTheme(): Int {
        // Bottom sheets keep the fragment's default theme; all other dialogs use the shared base
        // style.
        if(isBottomSheetMode){
            return super.getTheme()
        }else{
            return  R.style.SC_Dialog_Base_Default
        }
    }

    override fun hideLoading() {
        if (!::hostActivity.isInitialized) return
        // This matches showLoading: the call goes to the BaseActivity host, or the dialog's own
        // loading dialog is closed and its reference dropped, so the next show builds a new one.
        if (!isActivityFinishing && isAdded) {
            if (hostActivity is BaseActivity) {
                (hostActivity as BaseActivity).hideLoading()
            } else {
                if (loadingDialog != null && loadingDialog!!.isShowing) {
                    loadingDialog!!.dismiss()
                    loadingDialog = null
                }
            }
        }
    }

    /**
     * 设置全屏
     */
    fun setFullScreen() {
        if(isBottomSheetMode){
            return
        }
        val window = dialog?.window ?: return
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Does nothing unless in bottom-sheet mode and the view exists; it replaces any callback
     * already on the behavior.
     */
    fun setBottomSheetTouchCancelable(){
        if(!isBottomSheetMode){
            return
        }
        val container = view ?: return
        val bottomSheet = container.parent as FrameLayout
        val params = bottomSheet.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior as BottomSheetBehavior<*>?
        if (behavior != null) {
            behavior.setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // 拖动时保持展开状态
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // When a drag starts, the state is reset to expanded, so the user can't
                        // drag the sheet down to close it.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            })
        }
    }
    fun setBottomGravity(){
        setGravity(Gravity.BOTTOM)
    }

    fun setSoftInputVisibility() {
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    protected fun hasStoredUser(): Boolean {
        // True only when the stored user id is neither null nor empty.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getUserId())
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Stored here so onCreateDialog and onCreateView have a host to build with.
        this.hostActivity = activity
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // BottomSheetDialog gets the value from getTheme, so subclasses can supply the sheet
        // style.
        return if (isBottomSheetMode) {
            // 底部弹窗模式使用 bottomSheetDialog
            BottomSheetDialog(hostActivity, theme)
        } else {
            super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
            containerN: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // A fresh CoroutineSupport per view pairs with its onDestroy call in onDestroyView.
        coroutineSupport = CoroutineSupport()
        rootView = FrameLayout(hostActivity)
        val layoutId = getLayoutId()
        // A layout id of zero or less skips inflation and leaves an empty root.
        if (layoutId > 0) {
            var view: View? = null
            try {
                // An inflation failure is only logged, and the empty root is still returned.
                view = inflater.inflate(layoutId, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (view != null) {
                rootView.addView(view)
            }
        }
        // Runs after the root is built, so the presenter starts with the view already in place.
        presenter?.onCreate()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        coroutineSupport?.onDestroy()
        presenter?.onDestroy()
        presenter = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(this)
        coroutineSupport?.onDismiss()
    }

    override fun onLowMemory() {
        super.onLowMemory()

        if (presenter != null) {
            presenter!!.onLowMemory()
        }
    }

    override fun onPause() {
        super.onPause()

        if (presenter != null) {
            presenter!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()

        if (presenter != null) {
            presenter!!.onResume()
        }
        // Re-applies the default 0.8 width each time the dialog resumes.
        setDialogWidth()
    }

    override fun onStop() {
        super.onStop()

        if (presenter != null) {
            presenter!!.onStop()
        }
    }

    override fun showError(errorMessage: String) {
        showToast(errorMessage)
    }

    override fun showLoading() {
        showLoading("加载中…")
    }

    /**
     * Reuses the loading dialog only while it is still showing; in that case the new message is
     * not applied. Otherwise it builds a new one that can be cancelled by touching outside it or
     * by pressing back.
     */
    override fun showLoading(loadingMessage: String) {
        if (!::hostActivity.isInitialized) return
        if (!isActivityFinishing && isAdded) {
            if (hostActivity is BaseActivity) {
                (hostActivity as BaseActivity).showLoading(loadingMessage)
            } else {
                if (loadingDialog == null || !loadingDialog!!.isShowing) {
                    val builder = HMUILoadingDialog.Builder(hostActivity)
                    builder.withTipWord(loadingMessage)
                    loadingDialog = builder.create()
                    loadingDialog?.setCanceledOnTouchOutside(true)
                    loadingDialog?.setCancelable(true)
                }
                loadingDialog?.show()
            }
        }
    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            // Calling this again while the dialog is already showing does nothing.
            if (isDialogShowing()) {
                return
            }
            super.showNow(manager, tag)
        } catch (ignore: Exception) {
            try {
                // If the normal show throws, for example after state was saved, the fragment is
                // added directly with state loss allowed; a second failure is only logged.
                val ft = manager.beginTransaction()
                ft.add(this, tag)
                ft.commitNowAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
