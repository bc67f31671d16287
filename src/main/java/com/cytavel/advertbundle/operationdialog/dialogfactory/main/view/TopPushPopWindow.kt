/*
 * Shows a push banner for a PushInfo just under the status bar in a PopupWindow. Construction
 * inflates the layout, binds the child views and the click handling, and sets the window
 * properties. setPushInfo fills the views and then shows the window at once through
 * showPopupWindow, which schedules a dismiss after 5000 ms. A click on the banner passes the
 * PushInfo to the registered listener only when its jumpUrl is non-empty, and dismisses the window
 * either way. dismiss() removes the pending timer and sets popupLL to null, so this instance will
 * not show again afterwards.
 */
package com.cytavel.advertbundle.operationdialog.dialogfactory.main.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.imageloader.ImageStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.setVisible

/**
 * 首页顶部推送窗口
 */
class TopPushPopWindow(var context: Context) : PopupWindow() {

    /**
     * PopupWindow 内容视图
     */
    private var myMenuView: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(R.layout.ad_pop_top_push, null)

    /**
     * PopupWindow 布局
     */
    private var popupLL: LinearLayout? = null
    /**
     * PopupWindow 背景图
     */
    private var popImageView: ImageView? = null
    /**
     * PopupWindow 标题
     */
    private var popTitleView: TextView? = null
    /**
     * PopupWindow 描述
     */
    private var popDescView: TextView? = null
    /**
     * PopupWindow  是否可以跳转标识
     */
    private var popCheckView: View? = null
    /**
     * This is assigned in setPushInfo before showPopupWindow runs, so a window shown that way has
     * it set when the click handler asserts it non-null.
     */
    private var homePushInfo: PushInfo? = null

    private var onPopWindowClickListener: OnPopWindowClickListener? = null
    private var mRunnable: Runnable? = null
    //状态栏高度
    private var statusBarHeight: Int = 0

    /**
     * myMenuView is declared above this block, so it is already inflated when initWidget looks up
     * its children; setPopup then installs it as the content view.
     */
    init {
        initWidget()
        setPopup()
    }

    /**
     * 绑定View
     */
    private fun initWidget() {
        popupLL = myMenuView.findViewById(R.id.pop_layout)
        popImageView = myMenuView.findViewById(R.id.pop_image)
        popTitleView = myMenuView.findViewById(R.id.pop_title)
        popDescView = myMenuView.findViewById(R.id.pop_desc)
        popCheckView = myMenuView.findViewById(R.id.pop_check)

        // 消息弹窗内容点击
        popupLL!!.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // The listener gets the PushInfo only if jumpUrl is non-empty and a listener is
                // registered; the dismiss below runs in every case.
                if (!homePushInfo!!.jumpUrl.isNullOrEmpty() && onPopWindowClickListener != null) {
                    onPopWindowClickListener!!.onClickListener(homePushInfo!!)
                }
                dismiss()
            }
        })
    }

    /**
     * 设置PopupWindow属性
     */
    private fun setPopup() {
        contentView = myMenuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false
        isFocusable = false
        // 设置弹出窗体的动画效果
        animationStyle = R.style.ad_push_pop_window
    }

    /**
     * 显示窗口
     */
    private fun showPopupWindow() {
        // 获取状态栏高度
        statusBarHeight = 0
        // A lookup result of 0 means no such dimension, so the offset stays 0 and the banner sits
        // at the very top.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        // Removing the previous timer keeps an earlier show from closing a banner shown again by a
        // repeat setPushInfo.
        mRunnable?.let { popupLL?.removeCallbacks(it) }
        mRunnable = Runnable {
            try {
                // The isShowing check makes the timer do nothing if the window was already closed
                // some other way.
                if (isShowing) {
                        dismiss()
                }
            } catch (e: Exception) {
                e.fillInStackTrace()
            }
        }
        // popupLL is null after any dismiss, so a later setPushInfo fills the views but shows
        // nothing.
        if (popupLL != null) {
            // With TOP gravity the y offset is the status bar height; a 72 px status bar puts the
            // banner 72 px below the top edge.
            showAtLocation((context as Activity).window.decorView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, statusBarHeight)
            popupLL!!.postDelayed(mRunnable, 5000L)
        }
    }

    fun destroy() = dismiss()

    override fun dismiss() {
        if (popupLL != null) {
            // 去除消息
            popupLL!!.removeCallbacks(mRunnable)
            // Setting popupLL to null makes later dismiss calls skip the timer removal and blocks
            // showPopupWindow for this instance.
            popupLL = null
        }
        super.dismiss()
    }

    fun setOnPopWindowClickListener(onPopWindowClickListener: OnPopWindowClickListener) {
        this.onPopWindowClickListener = onPopWindowClickListener
    }

    /**
     * A null argument returns without storing, binding or showing anything; each non-null call
     * shows the window.
     */
    fun setPushInfo(pushInfo: PushInfo?) {
        if (pushInfo == null) {
            return
        }
        homePushInfo = pushInfo
        val activityPicUrl = pushInfo.activityPic
        // 背景图
        popImageView?.run {
            // The image view is hidden for a null or empty URL, but loadImage is still called with
            // it.
            setVisible(!activityPicUrl.isNullOrEmpty())
            loadImage(activityPicUrl, ImageStrategy.Builder().scale(Config.SCALE.FIT_CENTER).build())
        }
        // 标题
        popTitleView?.run {
            text = homePushInfo!!.mainTitle
        }
        // 描述
        popDescView?.run {
            text = homePushInfo!!.subTitle
        }
        // 是否可跳标识
        popCheckView?.run {
            // The icon follows the same jumpUrl rule the click handler uses before it calls the
            // listener.
            setVisible(!pushInfo.jumpUrl.isNullOrEmpty())
        }
        showPopupWindow()
    }

    /**
     * 对外开放的点击回调监听
     */
    interface OnPopWindowClickListener {
        fun onClickListener(pushInfo: PushInfo)
    }
}
