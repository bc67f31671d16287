/*
 * Holds the views shared by both scan-cover layouts and drives their visibility and click wiring.
 * bindViews must run first: it looks up each view by id in an inflated layout and keeps that
 * layout's context. Every later method silently does nothing for a view that the lookup left null.
 * Clicks go to clickCallback, which is read when the click happens, so the callback can be set or
 * replaced after the listeners are attached.
 */
package com.cytavel.platform.scan.v2.skin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.platform.scan.v2.view.ScanCoverView

/**
 * 基础布局，不涉及动态皮肤相关处理
 */
class ScanCoverSkinBasic {
    var clickCallback: ScanCoverView.ViewClickCallBack? = null
    var topRightContainer: FrameLayout? = null
    var openLightLayout: ViewGroup? = null
    var inputCodeLayout: ViewGroup? = null
    var closeIcon: ImageView? = null
    var cancelText: TextView? = null
    var openLightIcon: ImageView? = null
    var openLightText: TextView? = null
    var context: Context? = null
    fun bindViews(v: View) {
        openLightLayout = v.findViewById(R.id.openLightLL)
        inputCodeLayout = v.findViewById(R.id.inputCodeLL)
        openLightIcon = v.findViewById(R.id.openLightIv)
        openLightText = v.findViewById(R.id.openLightTv)
        closeIcon = v.findViewById(R.id.closeIv)
        cancelText = v.findViewById(R.id.cancelTv)
        topRightContainer = v.findViewById(R.id.topRightView)
        context = v.context
    }

    fun getTopRightFrame(): FrameLayout? {
        return topRightContainer
    }

    fun setTopRightContent(customView: View?) {
        // A null view leaves the current content in place. Otherwise any earlier child is removed,
        // so the container holds only the new view, stretched to fill it.
        if (customView == null) return
        val container = topRightContainer ?: return
        container.removeAllViews()
        container.addView(customView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /**
     * One flag shows or hides both the light entry and the input-code entry.
     */
    fun setLightVisible(visible: Boolean) {
        updateOpenLightLayout(visible)
        updateInputCodeLayout(visible)
    }

    private fun updateOpenLightLayout(visible: Boolean) {
        openLightLayout?.run {
            if (visible) {
                setVisibility(View.VISIBLE)
                // Each call replaces the previous listener, so repeated calls don't stack
                // callbacks.
                setOnClickListener {
                    clickCallback?.onClickLight()
                }
            } else {
                setVisibility(View.GONE)
            }
        }
    }

    /**
     * 输入页面的逻辑
     */
    fun updateInputCodeLayout(visible: Boolean) {
        inputCodeLayout?.run {
            if (visible) {
                setVisibility(View.VISIBLE)
                setOnClickListener {
                    clickCallback?.onClickInputCode()
                }
            } else {
                setVisibility(View.GONE)
            }
        }
    }

    /**
     * 隐藏关闭按钮，显示取消按钮
     */
    fun updateCloseAndCancel(inputMode: Boolean) {
        // If either view was not found, neither button is changed.
        val closeView = closeIcon ?: return
        val cancelView = cancelText ?: return
        if (inputMode) {
            closeView.visibility = View.INVISIBLE
            cancelView.visibility = View.VISIBLE
            cancelView.setOnClickListener {
                // The cover switches back to the close button before the callback is told, so it
                // is already out of input mode when onClickCancel runs.
                updateCloseAndCancel(false)
                clickCallback?.onClickCancel()
            }
        } else {
            closeView.visibility = View.VISIBLE
            closeView.setOnClickListener {
                clickCallback?.onClickClose()
            }
            cancelView.visibility = View.INVISIBLE
        }
    }

}
