/*
 * Watches for screenshots while a logged-in user is on a resumed activity, then floats a small
 * popup that offers help and advice. onActivityCreated records the activity and sets a screenshot
 * listener. On each shot the listener forwards the image path by reflection to the activity's
 * onScreenShotCallBack and keeps the path. It then posts VisibilityRunnable, which shows the popup
 * and schedules DismissRunnable to hide it after 4000 ms. Tapping the popup opens
 * HelpAndAdviseActivity with the saved tab type and path. One activity field and the manager's
 * handler are shared by all steps: resume starts listening, while pause and logout stop it, and
 * pause also cancels pending runnables.
 */
package com.cytavel.userbundle.screenshot.callback

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.cytavel.bundlelibrary.config.MainBottomTabConfig
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.component.logger.Logger
import com.cytavel.configcenterclient.abtest.Tweak
import com.cytavel.majia.R
import com.cytavel.middleware.tablibrary.RegisterTabActivity
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.screenshot.HelpAndAdviseActivity
import com.cytavel.userbundle.screenshot.manager.ScreenShotListenManager
import com.cytavel.userbundle.utils.UserConfigCenterManagerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.reflect.full.memberFunctions

class ScreenShotCallbacks : Application.ActivityLifecycleCallbacks {

    private val TAG = "ScreenShotCallbacks"
    /**
     * Holds whichever activity was last created or resumed; the popup, the reflective call and the
     * help-page launch all use it.
     */
    private lateinit var activity : Activity

    /**
     * Created once from the first activity and reused afterwards; only its listener is replaced on
     * each activity creation.
     */
    private var screenShotListenManager: ScreenShotListenManager? = null

    /**
     * Reset to 0 on every started activity and set from preferences only by a popup tap on the
     * home tab, so every other tap sends 0.
     */
    private var lastTabType: Int = 0

    private var lastImagePath: String? = null

    private var visibilityRunnable: VisibilityRunnable? = null

    private var dismissRunnable: DismissRunnable? = null

    private var popupView: View? = null

    private var popupWindow: PopupWindow? = null

    private var abTweak : Tweak<Boolean>? = null

    private var accountService : IAccountService? = null

    /**
     * Registered in initScreenShotListener and unregistered on pause; a login success can restart
     * listening, and a logout stops it.
     */
    private val accountObserver : IAccountService.Observer = object : IAccountService.Observer{
        override fun onLoginSuccess() {
            checkLoginAndResume()
        }

        override fun onLoginFailure() {

        }

        override fun onLoginCancel() {

        }

        override fun onLogout() {
            stopListening()
        }
    }

    private val coroutineSupport = CoroutineSupport()

    /**
     * Runs on every onActivityCreated, so the observer is registered again each time, while the
     * service and manager are looked up only once.
     */
    private fun initScreenShotListener() {
        if (accountService == null) {
            accountService = HelloRouter.getService(IAccountService::class.java)
        }
        accountService?.registerObserver(accountObserver)
        if (screenShotListenManager == null) {
            screenShotListenManager = ScreenShotListenManager.newInstance(activity)
        }
        screenShotListenManager?.setListener(object : ScreenShotListenManager.OnScreenShotListener {
            override fun onShot(imagePath: String) {
                try {
                    // Let the current activity handle the screenshot through its onScreenShotCallBack method
                    activity::class.memberFunctions.first { it.name == "onScreenShotCallBack" }
                        .call(activity, imagePath)
                }catch (e:Throwable){
                    // An activity without onScreenShotCallBack makes first() throw
                    // NoSuchElementException; it is caught here so the popup below is still shown.
                    e.printStackTrace()
                }
                lastImagePath = imagePath
                if (visibilityRunnable == null) {
                    visibilityRunnable = VisibilityRunnable()
                }
                buildPopup()
                // Posted 1 ms later on the manager's handler; the runnable itself then posts again
                // onto the decor view.
                visibilityRunnable?.let { runnable ->
                    screenShotListenManager?.getHandler()?.postDelayed(runnable,1)
                }
            }
        })
    }

    /**
     * The pending auto-dismiss is removed last, so it cannot fire on a popup that this tap has
     * already closed.
     */
    private fun onHelpViewClick(v: View) {
        popupWindow?.dismiss()
        if(activity is RegisterTabActivity){
            if((activity as RegisterTabActivity).tabIndex == MainBottomTabConfig.HOME_TAB_INDEX){
                // Only for a RegisterTabActivity on the home tab is the type read from key
                // "last_tab_type" in preferences "sp_tab_config"; any other activity or tab keeps
                // the 0 set in onActivityStarted.
                lastTabType = SPHandle.getInstance(activity, "sp_tab_config").getInt("last_tab_type")
            }
        }
        
        UbtUtil.addPlatformClickBtn("APP_求助建议小窗" , "APP_求助建议")
        HelpAndAdviseActivity.start(activity, lastTabType, lastImagePath)
        dismissRunnable?.let {
            screenShotListenManager?.getHandler()?.removeCallbacks(it)
        }
        dismissRunnable = null
    }

    /**
     * The view and window are built once with the first activity's inflater and then reused, while
     * the click listener is set again on every call. The popup window is focusable and has a
     * transparent background.
     */
    private fun buildPopup() {
        if (popupView == null) {
            popupView = LayoutInflater.from(activity)
                .inflate(R.layout.user_view_pop_help_or_advise, null)
        }
        popupView?.findViewById<View>(R.id.helpView)?.setOnClickListener { v -> onHelpViewClick(v) }
        if (popupWindow == null) {
            popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true)
            popupWindow?.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow?.animationStyle = R.style.user_popup_window_help_or_advise
        }
    }

    /**
     * Returns early on the help page itself, so screenshots taken there start no listener and show
     * no popup over it.
     */
    private fun checkLoginAndResume() {
        if(activity is HelpAndAdviseActivity){
            return
        }
        
        if(accountService?.isLogin() == true){
            screenShotListenManager?.startListen()
        }
    }
    
    private fun stopListening(){
        screenShotListenManager?.stopListen()
    }

    /**
     * The activity must be assigned before initScreenShotListener, which creates the manager from
     * it and reads it in callbacks.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
        Logger.i("$TAG ActivityCreated ${activity.localClassName}")
        coroutineSupport.launch(Dispatchers.IO){
            abTweak = UserConfigCenterManagerHolder.getScreenShotTweak()
        }
        initScreenShotListener()
    }

    override fun onActivityStarted(activity: Activity) {
        lastTabType = 0
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
        Logger.i("$TAG ActivityResumed  ${activity.localClassName}")
        // A popup still showing gets back the auto-dismiss that pausing cancelled.
        if (popupWindow?.isShowing == true) {
            postDismiss()
        }
        checkLoginAndResume()
    }

    /**
     * Pause cancels both pending runnables, unregisters the observer and stops listening. A popup
     * that is already showing stays up until resume schedules its dismiss again.
     */
    override fun onActivityPaused(activity: Activity) {
        Logger.i("$TAG ActivityPaused ${activity.localClassName}")
        visibilityRunnable?.let {
            screenShotListenManager?.getHandler()?.removeCallbacks(it)
            visibilityRunnable = null
        }
        dismissRunnable?.let {
            screenShotListenManager?.getHandler()?.removeCallbacks(it)
            dismissRunnable = null
        }
        
        accountService?.unregisterObserver(accountObserver)
        
        stopListening()
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Dismisses the shared popup whichever activity is destroyed, then releases the coroutine
     * support.
     */
    override fun onActivityDestroyed(activity: Activity) {

        Logger.i("$TAG ActivityDestroyed ${activity.localClassName}")
        popupWindow?.dismiss()
        coroutineSupport.release()
    }


    /**
     * The show waits for a post onto the decor view and happens only if the window has focus. The
     * page view is still logged and the dismiss is still scheduled when the popup is not shown.
     */
    private inner class VisibilityRunnable : Runnable {
        override fun run() {
            activity.window.decorView.post {
                Logger.i("$TAG VisibilityRunnable run ${activity.localClassName}" + ",focus ${activity.hasWindowFocus()}")
                if (activity.hasWindowFocus()) {
                    try {
                        // END or CENTER_VERTICAL places the popup at the right edge, halfway down
                        // the decor view; any exception from showing is logged instead of thrown.
                        popupWindow?.showAtLocation(activity.window.decorView, Gravity.END or Gravity.CENTER_VERTICAL, 0, 0)
                    }catch (e:Exception){
                        Logger.e("ScreenShotCallbacks popupWidow Show error:${e.message}")
                    }
                }
            }
            UbtUtil.addPlatformPageView("APP_求助建议小窗")
            postDismiss()
        }
    }

    /**
     * A single DismissRunnable is kept and reused for each 4000 ms post.
     */
    private fun postDismiss() {
        if (dismissRunnable == null) {
            dismissRunnable = DismissRunnable()
        }

        // Hide the popup again after four seconds
        dismissRunnable?.let {
            screenShotListenManager?.getHandler()?.postDelayed(it,4000)
        }
    }

    private inner class DismissRunnable : Runnable {
        override fun run() {
            // The isShowing check makes a late run a no-op when the popup was already closed by a
            // tap or by destroy.
            popupWindow?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

}
