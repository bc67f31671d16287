/*
 * Base update dialog that inflates a subclass layout, fills the screen and passes each view
 * lifecycle step to an optional listener from the shared update UI configuration. Subclasses
 * supply the layout, initView and initData. initView runs from onViewCreated, and initData runs
 * later from onActivityCreated, followed by a download check, so data is bound after the views
 * exist. When the arguments mark the download as finished, the subclass receives the stored file
 * path through downFinish. The host activity must implement IDownload, and show reports failures
 * through UpdateUtils instead of throwing.
 */
package com.cytavel.versionupdate.view.base

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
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

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Assigned in onViewCreated, after initView returns; each lifecycle callback below reads it.
     */
    private lateinit var mRootView: View

    /**
     * Read once when the fragment is constructed; when it is null, no lifecycle callbacks are
     * sent.
     */
    private val listener: IUILifecycleListener? = InitDataHolder.getDefaultUpdateUIConfig()
        .updateDialogLifecycleListener

    var mDownload: IDownload? = null

    abstract fun getLayoutId(): Int

    abstract fun initData(bundle: Bundle?)

    abstract fun initView(view: View)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated follows onViewCreated, so initData and downFinish can use views
        // already prepared by initView.
        initData(arguments)
        checkDownloadStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppUpdate_Dialog)
        try {
            // A null activity casts to null, while a host that does not implement IDownload fails
            // here with a ClassCastException during onCreate.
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
        // Runs on every start, when the dialog and its window exist, so the settings are applied
        // again after each restart.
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
        listener?.onCreate(view.context, mRootView, null)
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
            // The window takes the full display size in pixels, for example 1080 by 2340 on such a
            // screen, centred.
            lp.height = context.resources.displayMetrics.heightPixels
            lp.width = context.resources.displayMetrics.widthPixels
            attributes = lp
        }
    }

    private fun checkDownloadStatus() {
        arguments?.run {
            val downloadFinish = getString("key_update_download_finish")
            // The check only needs any non-empty finish value. If finish is "1" and no path is
            // stored, downFinish receives "". If finish is missing or empty, nothing is called.
            val fileAbsolutePath = getString("key_update_download_file_path") ?: ""

            if (!TextUtils.isEmpty(downloadFinish)) {
                downFinish(fileAbsolutePath)
            }
        }
    }

    fun show(manager: FragmentManager) {
        show(manager, "update_dialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing is skipped silently once the manager is destroyed.
        if (Build.VERSION.SDK_INT > 16 && manager.isDestroyed) {
            return
        }
        try {
            super.show(manager, tag)
            // Runs the add transaction immediately, so the dialog is attached before show returns.
            // An exception here or in super.show goes to onUpdateError with code 3000 instead of
            // reaching the caller.
            manager.executePendingTransactions()
        } catch (e: Exception) {
            UpdateUtils.onUpdateError(3000, e.message)
        }
    }

    abstract fun downFinish(filePath: String)

}
