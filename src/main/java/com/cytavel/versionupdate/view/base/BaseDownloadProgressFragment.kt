/*
 * Base download-progress dialog with the same setup as BaseDialogFragment: subclass layout, a
 * centred full-screen window, outside touches ignored, back forwarded to the activity, and each
 * view lifecycle step passed to the configuration's downloadProgressLifecycleListener when one is
 * set. initView runs from onViewCreated and initData later from onActivityCreated, so data is
 * bound after the views exist. It has no download-finished check and no downFinish hook. The host
 * activity must implement IDownload, and show uses the tag "download_progress_dialog" and reports
 * failures through UpdateUtils.
 */
package com.cytavel.versionupdate.view.base

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cytavel.majia.R
import com.cytavel.versionupdate.init.InitDataHolder
import com.cytavel.versionupdate.listener.IDownload
import com.cytavel.versionupdate.listener.IUILifecycleListener
import com.cytavel.versionupdate.utils.UpdateUtils

abstract class BaseDownloadProgressFragment : DialogFragment() {

    /**
     * Assigned in onViewCreated and read by every lifecycle callback that notifies the listener.
     */
    private lateinit var mRootView: View

    /**
     * Taken from the shared configuration when the fragment is constructed; when it is null, no
     * lifecycle callbacks are sent.
     */
    private val listener: IUILifecycleListener? = InitDataHolder.getDefaultUpdateUIConfig()
        .downloadProgressLifecycleListener

    var mDownload: IDownload? = null

    abstract fun getLayoutId(): Int

    abstract fun initData(bundle: Bundle?)

    abstract fun initView(view: View)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData(arguments)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppUpdate_Dialog)
        try {
            // A host that is not an IDownload makes onCreate throw a ClassCastException.
            mDownload = activity as IDownload?
        } catch (e: Exception) {
            throw ClassCastException(activity?.toString() + "must implement IDownload")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener?.onDestroy(mRootView.context, mRootView, null)
    }

    override fun onPause() {
        super.onPause()
        listener?.onPause(mRootView.context, mRootView, null)
    }

    override fun onResume() {
        super.onResume()
        listener?.onResume(mRootView.context, mRootView, null)
    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, once the dialog window exists.
        initDialog()
        listener?.onStart(mRootView.context, mRootView, null)
    }

    override fun onStop() {
        super.onStop()
        listener?.onStop(mRootView.context, mRootView, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        mRootView = view
        listener?.onCreate(mRootView.context, mRootView, null)
    }

    private fun initDialog() {
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            // Consumes every key; back is forwarded to the hosting activity
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    activity?.onBackPressed()
                }
                true
            }
        }

        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            val lp = attributes
            // Height and width come from the display metrics, so the window covers the whole
            // screen.
            lp.height = context.resources.displayMetrics.heightPixels
            lp.width = context.resources.displayMetrics.widthPixels
            attributes = lp
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, "download_progress_dialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is skipped once the manager is destroyed.
        if (Build.VERSION.SDK_INT > 16 && manager.isDestroyed) {
            return
        }
        try {
            super.show(manager, tag)
            // Attaches the dialog before returning. Any failure is reported with code 3000 and is
            // not rethrown.
            manager.executePendingTransactions()
        } catch (e: Exception) {
            UpdateUtils.onUpdateError(3000, e.message)
        }
    }
}
