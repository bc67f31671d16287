/*
 * Shows a push banner near the bottom of the screen in a PopupWindow, using a Builder that holds
 * the content view, the texts, a picture URL, a display time and a change listener. The
 * constructor binds the builder's values into the view and sets the window properties. show()
 * places the window 50dp above the bottom of the activity's decor view, plays an enter animation,
 * schedules an automatic dismiss after showTime milliseconds and reports realShow. dismiss()
 * cancels that pending timer and slides the content down over 500 ms. Only when the animation ends
 * does it close the window and report realDismiss, and it skips both if the activity is finishing
 * or destroyed.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadImageRequest
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.setVisible

/**
 * The builder is kept as a property, so show() reads its showTime and listener at call time, not
 * as they were at construction.
 */
class ActionPush(var builder: Builder) : PopupWindow() {
    private var statusBarHeight: Int = 0
    /**
     * The same Runnable instance is posted in show() and removed in dismiss(), and removal matches
     * by that identity.
     */
    private var runnable: Runnable? = null

    init {
        // Without a view nothing is bound and contentView is left unset; show() returns early on
        // the same null check.
        builder.view?.let {
            contentView = it
            val imgPush = it.findViewById<ImageView>(R.id.pop_image)
            val activityPicUrl = builder.activityPic
            // The picture is hidden when the URL is null or empty, but the load request below is
            // still issued with that URL.
            imgPush.setVisible(!activityPicUrl.isNullOrEmpty())

            val strategy = ImageStrategy.Builder()
                .scale(Config.SCALE.CIRCLE_CORP)
                .build()
            imgPush.loadImageRequest(
                ImageRequestStrategy.Builder2(activityPicUrl, strategy)
                    .build())

            it.findViewById<TextView>(R.id.pop_title).text = builder.mainTitle
            it.findViewById<TextView>(R.id.pop_desc).text = builder.subTitle
            val imgCheck = it.findViewById<ImageView>(R.id.pop_check)
            // The check icon is visible only when canJump is true.
            imgCheck.setVisible(builder.canJump)
        }
        // This calls the overridden dismiss(), so the timed close also plays the slide-out
        // animation.
        runnable = Runnable { dismiss() }

        // Because the window is neither focusable nor outside-touchable, touches outside the
        // banner do not close it.
        this.isOutsideTouchable = false
        this.isFocusable = false
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // getIdentifier returns 0 when the platform dimension is absent, and statusBarHeight then
        // stays 0.
        val resourceId = builder.context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = builder.context.resources.getDimensionPixelSize(resourceId)
        }
    }

    /**
     * This lets the animation listener reach PopupWindow.dismiss directly; calling dismiss() there
     * would start the animated override again.
     */
    private fun superDismiss() {
        super.dismiss()
    }

    override fun dismiss() {
        builder.view?.run {
            // Removing the timer stops a second animated dismiss when a manual dismiss comes
            // before showTime has elapsed.
            removeCallbacks(runnable)
        }

        // slide the content out before really dismissing the window
        (contentView.height).toFloat().run {
            // Translating by the content's own height moves it fully down, for example 200 px for
            // a 200 px tall banner; show() resets translationY to 0 before the next display.
            contentView.animate()
                .translationY(this)
                .apply {
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            builder.context.let {
                                when {
                                    // Only an Activity context can take this branch; any other
                                    // context always closes the window and notifies the listener.
                                    it is Activity && (it.isDestroyed || it.isFinishing) -> {
                                        //do nothing
                                    }
                                    else -> {
                                        this@ActionPush.superDismiss()
                                        builder.pushChanged?.realDismiss()
                                    }
                                }
                            }
                        }
                    })
                }
                .setDuration(500L)
                .start()
        }
    }

    fun show() {
        try {
            builder.view ?: return
            // This clears the offset left by an earlier dismiss animation when the view is reused.
            builder.view?.translationY = 0f
            // A non-Activity context makes this cast throw, the catch below prints the trace, and
            // nothing is shown.
            val dView = (builder.context as Activity).window?.decorView ?: return
            // With BOTTOM gravity the y offset is measured up from the bottom edge; 50dp is
            // converted to pixels for the device.
            showAtLocation(dView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DeviceUtil.dpToPx(builder?.context, 50F))

            val loadAnimation = AnimationUtils.loadAnimation(builder.context, R.anim.ad_push_pop_in)
            loadAnimation.interpolator = PushPopInterpolator()
            contentView.animation = loadAnimation
            // The auto-dismiss fires after showTime, which defaults to 5000 ms.
            builder.view?.postDelayed(runnable, builder.showTime)
            builder?.pushChanged?.realShow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class Builder(var context: Context) {
        var activityPic: String? = null
        var canJump: Boolean = false
        var mainTitle: String? = null
        var subTitle: String? = null
        var view: View? = null

        var pushChanged: PushChangedListener? = null
        var showTime: Long = 5000L

        fun setActivityPic(activityPic: String?): Builder {
            this.activityPic = activityPic
            return this
        }

        fun setCanJump(canJump: Boolean): Builder {
            this.canJump = canJump
            return this
        }

        fun setMainTitle(mainTitle: String?): Builder {
            this.mainTitle = mainTitle
            return this
        }

        fun setSubTitle(subTitle: String?): Builder {
            this.subTitle = subTitle
            return this
        }

        fun setView(view: View): Builder {
            this.view = view
            return this
        }

        fun setShowtime(showTime: Long): Builder {
            this.showTime = showTime
            return this
        }

        fun setPushChangedListener(listener: PushChangedListener?): Builder {
            this.pushChanged = listener
            return this
        }


        /**
         * The new window takes this builder instance itself, so changes made to it later still
         * affect that window.
         */
        fun create(): ActionPush {
            return ActionPush(this)
        }
    }
}
