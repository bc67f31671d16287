/*
 * Runs a swipe captcha step. It shows a loading dialog and asks a helper to fetch the captcha
 * images for a scene and source. It then binds the bitmaps to a reused dialog fragment once that
 * fragment starts. The scene is kept in pendingScene so the refresh button can fetch again with
 * it. A solved captcha goes to the caller's listener, and a failed fetch closes the dialog and
 * reports an error. The instance observes the host activity from construction, so the coroutine
 * support shared by all fetches is cancelled when that activity is destroyed.
 */
package com.cytavel.userbundle.business.deleteaccount

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.majia.R
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.userbundle.business.deleteaccount.listener.OnOfflineDeleteSwipeCaptchaListener
import com.cytavel.userbundle.business.deleteaccount.utils.OfflineDeleteSwipeCaptchaHelper
import com.cytavel.userbundle.business.deleteaccount.utils.OfflineDeleteSwipeCaptchaUtils
import com.cytavel.userbundle.business.login.swipecaptcha.view.SwipeCaptchaDialogFragment

class OfflineDeleteSwipeCaptcha(
    private val mActivity: FragmentActivity,
    private val fingerPrintHash: String? = null
) : LifecycleObserver {

    /**
     * This registration is what makes cancelRequest run on ON_DESTROY.
     */
    init {
        mActivity.lifecycle.addObserver(this)
    }

    /**
     * Holds the scene from the latest show call, so a refresh reuses it without the caller passing
     * it again.
     */
    private var pendingScene: String? = null
    /**
     * Shared by every fetch, so the single cancel in cancelRequest reaches all of them.
     */
    private val coroutine: CoroutineSupport by lazy { CoroutineSupport() }

    /**
     * Goes through the two-argument show, so it fetches with source 3, while retryShow keeps the
     * source of the original call.
     */
    private fun retry(onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        show(pendingScene, onCaptchaResultListener)
    }
    private fun retryShow(source: Int, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        show(pendingScene, source, onCaptchaResultListener)
    }

    /**
     * One fragment instance serves every show, and the isAdded checks keep it from being added
     * twice.
     */
    private val swipeCaptchaFragment: SwipeCaptchaDialogFragment by lazy {
        SwipeCaptchaDialogFragment()
    }
    /**
     * Kept so the next showCaptcha can remove it first; otherwise older observers would rebind
     * stale bitmaps and listeners each time the fragment starts.
     */
    private var captchaObserver: LifecycleEventObserver? = null
    /**
     * The back key can cancel this dialog, but a touch outside it cannot.
     */
    private val loadingDialog by lazy {
        HMUILoadingDialog.Builder(mActivity).create().apply {
            setCanceledOnTouchOutside(false)
            setCancelable(true)
        }
    }

    /**
     * Both loading helpers do nothing for a finished activity and check isShowing, so repeated
     * calls neither show the dialog twice nor dismiss a hidden one.
     */
    private fun showLoading(){
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    private fun hideLoading(){
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * When the context is no longer valid, the solved id is not delivered; the listener gets an
     * error instead and both dialogs close.
     */
    private fun dispatchResult(captchaId: Int, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        if (OfflineDeleteSwipeCaptchaUtils.isContextValid(mActivity)) {
            onCaptchaResultListener?.onCaptchaCompleted(captchaId)
        } else {
            onCaptchaResultListener?.onCaptchaError(2000, "")
            hideLoading()
            dismissCaptcha()
        }
    }

    /**
     * Uses a null scene with the default source 3.
     */
    fun showDefault(onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        show(null, onCaptchaResultListener)
    }

    /**
     * Returns without calling the listener when the activity is finished. Both helper callbacks
     * hide loading first, and the error path also dismisses the captcha, so a failed refresh
     * closes an open dialog.
     */
    fun show(scene: String?, source: Int, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        pendingScene = scene
        showLoading()
        OfflineDeleteSwipeCaptchaHelper.start(mActivity, coroutine, pendingScene, source, { captchaBitmap, slidingBitmap, slidingY ->
            if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return@start
            hideLoading()
            showCaptcha(captchaBitmap, slidingBitmap, slidingY, source, onCaptchaResultListener)
        }, { errorCode: Int, errorMsg: String? ->
            if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return@start
            hideLoading()
            onCaptchaResultListener?.onCaptchaError(errorCode, errorMsg)
            dismissCaptcha()
        })
    }

    /**
     * For example, show("x", listener) is the same call as show("x", 3, listener).
     */
    fun show(scene: String?, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        show(scene, 3, onCaptchaResultListener)
    }

    private fun showCaptcha(captchaBitmap: Bitmap, slidingBitmap: Bitmap, slidingY: Int, source: Int, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        captchaObserver?.let { swipeCaptchaFragment.lifecycle.removeObserver(it) }
        val observer = object :LifecycleEventObserver{
            override fun onStateChanged(
                lifecycleOwner: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                // The dialog and its SwipeCaptchaView exist only once the fragment has started, so
                // binding waits for ON_START. On a refresh the fragment is already started, and a
                // newly added observer is brought up to the current state, so the new bitmaps bind
                // at once.
                if (event == Lifecycle.Event.ON_START){
                    swipeCaptchaFragment.dialog?.apply {
                        setCanceledOnTouchOutside(false)
                        // Not cancelable, so the dialog ends only when solved, refreshed into an
                        // error, or dismissed by code.
                        setCancelable(false)
                        findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.apply {
                            if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
                            setBitmap(slidingBitmap, captchaBitmap)
                            createCaptcha(slidingY)
                            setOnCaptchaCallback { captchaId, _ ->
                                dispatchResult(captchaId, onCaptchaResultListener)
                            }
                            setOnRefreshClickListener {
                                retryShow(source, onCaptchaResultListener)
                            }
                        }
                    }
                }
            }

        }
        captchaObserver = observer
        swipeCaptchaFragment.lifecycle.addObserver(observer)
        // On a refresh the fragment is already added, so only the new observer is registered and
        // show is skipped.
        if (!swipeCaptchaFragment.isAdded){
            swipeCaptchaFragment.show(mActivity.supportFragmentManager)
        }
    }

    private fun showCaptchaDialog(captchaBitmap: Bitmap, slidingBitmap: Bitmap, slidingY: Int, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?) {
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        swipeCaptchaFragment.lifecycle.addObserver(object :LifecycleEventObserver{
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                if (event == Lifecycle.Event.ON_START){
                    swipeCaptchaFragment.dialog?.apply {
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.apply {
                            if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
                            setBitmap(slidingBitmap, captchaBitmap)
                            createCaptcha(slidingY)
                            setOnCaptchaCallback { captchaId, _ ->
                                dispatchResult(captchaId, onCaptchaResultListener)
                            }
                            setOnRefreshClickListener {
                                retry(onCaptchaResultListener)
                            }
                        }
                    }
                }
            }

        })
        if (!swipeCaptchaFragment.isAdded){
            swipeCaptchaFragment.show(mActivity.supportFragmentManager)
        }
    }

    /**
     * Does nothing when the activity is finished or the fragment is not added.
     */
    fun dismissCaptcha() {
        if (OfflineDeleteSwipeCaptchaUtils.isActivityFinished(mActivity)) return
        if (swipeCaptchaFragment.isAdded){
            swipeCaptchaFragment.dismiss()
        }
    }

    /**
     * 展示错误验证
     *
     * @param isImageError 是否需要重新下载图片
     * @param errorMsg 错误提示，如果空则不展示
     * @param onCaptchaResultListener 验证回调
     */
    fun showError(isImageError: Boolean, errorMsg: String, onCaptchaResultListener: OnOfflineDeleteSwipeCaptchaListener?){
        // Does nothing until the fragment's dialog exists. An image error fetches again through
        // retry, which uses source 3.
        swipeCaptchaFragment.dialog?.apply {
            findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView)?.apply {
                if (errorMsg.isNotBlank()) {
                    showErrorView(errorMsg)
                }
                if (isImageError) {
                    retry(onCaptchaResultListener)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelRequest(){
        coroutine.cancel()
    }
}
