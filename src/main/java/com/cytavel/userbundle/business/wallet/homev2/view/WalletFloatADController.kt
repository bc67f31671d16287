/*
 * Controls a floating ad strip that slides partly aside and dims while the page scrolls, then
 * slides back shortly after scrolling stops. showFloatFlag holds the shown state: true means
 * shown, false means pushed aside, and null means closed for good. The host reports scrolling
 * through showFloatContainer, which hides at once or schedules a delayed show. A self-reposting
 * handler task also compares the scroll state with the shown state every delayTime and corrects
 * any mismatch. Visibility follows the ad load result, and closeFloatContainer stops all pending
 * work.
 */
package com.cytavel.userbundle.business.wallet.homev2.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.LinearLayoutCompat

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil

class WalletFloatADController(
    var floatContainer: LinearLayoutCompat
) {

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this controller
     * has to be created on a thread that has one, such as the main thread.
     */
    private val floatHandler = Handler()
    private val delayTime = 1200L
    private var floatRunnable = Runnable { showFloatContainerWithAnimation() } //首次显示的延时任务
    private var recycleRunnable: Runnable? = null //滑动状态循环回显
    private var isDelayShowing = false         //是否被延时回显
    var isScrolledState = false               //是否处于滑动状态（本页面滑动）

    private var isFloatAnimating = false       //正在做动画
    var showFloatFlag: Boolean? = true      //是否需要显示浮窗的标志位，true显示
    private var closeFloatArea: RelativeLayout? = null
    private var floatADContainer: HBContainerAdView? =null

    init {
        closeFloatArea = floatContainer.findViewById<RelativeLayout>(R.id.closeFloatArea)
        floatADContainer = floatContainer.findViewById<HBContainerAdView>(R.id.floatADContainer)
        showFloatContainer(false)
        recycleRunnable = Runnable {
            // A match here means the strip is out of step: scrolling while shown (true == true)
            // hides it, and resting while pushed aside (false == false) shows it. While a delayed
            // show is pending, this check is skipped so that show runs instead. A null flag never
            // equals a Boolean, so a closed strip is left alone.
            if (isScrolledState == showFloatFlag && !isDelayShowing) {
                if (showFloatFlag == true) {
                    hideFloatContainerWithAnimation()
                } else {
                    showFloatContainerWithAnimation()
                }
            }
            // The task reposts itself, so polling continues until closeFloatContainer clears the
            // handler queue.
            recycleRunnable?.also {
                floatHandler.postDelayed(it, delayTime)
            }
        }
        recycleRunnable?.also {
            floatHandler.post(it)
        }
        closeFloatArea?.setOnClickListener {
            closeFloatContainer()
        }
        // The container stays hidden if the ad fails to load and becomes visible only once the ad
        // has loaded.
        floatADContainer?.setOnAdEventListener(object :HBContainerAdView.OnHBContainerAdViewEventListener(){
            override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                this@WalletFloatADController.floatContainer.visibility = View.GONE
            }

            override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {

            }

            override fun onAdLoaded() {
                this@WalletFloatADController.floatContainer.visibility = View.VISIBLE
            }
        })?.loadAd()
    }

    private fun hideFloatContainerWithAnimation() {
        if (isFloatAnimating || showFloatFlag == false) {
            return
        }
        // The flag is flipped before the animation runs, so the polling task and
        // showFloatContainer see the new state right away.
        isFloatAnimating = true
        showFloatFlag = false
        // This cancels a pending delayed show, so scrolling again during the 1200 ms wait keeps
        // the strip aside.
        floatHandler.removeCallbacks(floatRunnable)
        // Shifts right by DeviceUtil.dp2px(context, 50F); showing shifts back by the same amount, so
        // the offset stays balanced only because showFloatFlag makes hide and show alternate.
        val alphaProperty =
            ObjectAnimator.ofFloat(floatContainer, "translationX",
                floatContainer.translationX,
                floatContainer.translationX + DeviceUtil.dp2px(
                    floatContainer.context,
                    50F))
        val alpha =
            ObjectAnimator.ofFloat(floatContainer, "alpha", 1f, .5f)
        val set = AnimatorSet()
        set.play(alphaProperty).with(alpha)
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The guard is cleared on both end and cancel, so a cancelled animation does not
                // block later hide or show calls.
                isFloatAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isFloatAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    private fun showFloatContainerWithAnimation() {
        //当前正在动画或者被忽略，不执行
        if (isFloatAnimating || showFloatFlag == true) {
            return
        }
        isFloatAnimating = true
        // Clearing this lets the polling task resume its checks after the delayed show has run.
        isDelayShowing = false
        showFloatFlag = true
        floatHandler.removeCallbacks(floatRunnable)
        // Example: if hiding moved translationX from 0 to 150 px, this moves it from 150 back to
        // 0.
        val alphaProperty = ObjectAnimator.ofFloat(floatContainer, "translationX",
            floatContainer.translationX,
            floatContainer.translationX - DeviceUtil.dp2px(
                floatContainer.context,
                50F))
        val alpha =
            ObjectAnimator.ofFloat(floatContainer, "alpha", .5f, 1f)
        val set = AnimatorSet()
        set.play(alphaProperty).with(alpha)
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                isFloatAnimating = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                isFloatAnimating = false
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    fun closeFloatContainer() {
        floatContainer.visibility = View.GONE
        // With a null flag, neither the equality checks here nor those in the polling task can
        // match. Removing all callbacks stops both the loop and any pending show.
        showFloatFlag = null
        floatHandler.removeCallbacksAndMessages(null)
    }

    fun showFloatContainer(isScrolled: Boolean) {
        isScrolledState = isScrolled
        // Example: if scrolling starts (true) while shown (true), the strip hides at once. If
        // scrolling stops (false) while pushed aside (false), a show is scheduled 1200 ms later.
        if (isScrolledState == showFloatFlag) {
            if (isScrolledState) {
                hideFloatContainerWithAnimation()
            } else {
                isDelayShowing = true
                floatHandler.postDelayed(floatRunnable, delayTime)
            }
        }
    }
}
