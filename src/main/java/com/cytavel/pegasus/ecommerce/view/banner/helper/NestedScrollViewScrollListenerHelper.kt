/*
 * Detects when a registered NestedScrollView has stopped scrolling after a drag, and notifies that
 * view's listeners. setNestedScrollView must be called first, because it installs the touch
 * listener and creates the view's listener list. Until then, addScrollListener and
 * removeScrollListener do nothing for that view. When a finger lifts or the touch is cancelled
 * after vertical movement, a delayed main-thread message is posted. If no finger is down when the
 * message arrives, every listener of that view gets onScrollFinished. The touch state and the
 * pending message are shared by all registered views.
 */
package com.cytavel.pegasus.ecommerce.view.banner.helper

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView

object NestedScrollViewScrollListenerHelper {

    interface OnScrollListener {
        fun onScrollFinished(scrollView: NestedScrollView)
    }

    /**
     * Shared by every registered view; while it is true, a scroll-stop message that falls due is
     * ignored.
     */
    private var mIsTouched = false
    private var downY = 0f
    private var upY = 0f
    private var downX = 0f
    private var upX = 0f


    /**
     * Listener lists keyed by view; a view has an entry only after setNestedScrollView, and loses
     * it while detached from the window.
     */
    private var hashMap: HashMap<NestedScrollView, ArrayList<OnScrollListener>> = HashMap()

    /**
     * 手指放开后，检查滚动是否停止的延迟时间
     */
    private const val CHECK_SCROLL_STOP_DELAY_MILLIS = 800L

    private const val MSG_SCROLL = 9983761
    private val mHandler =
        Handler(Looper.getMainLooper(), Handler.Callback { msg ->
            if (msg.what == MSG_SCROLL && !mIsTouched) {
                val nestedScrollView = msg.obj as NestedScrollView
                val onScrollListeners = hashMap[nestedScrollView]
                onScrollListeners?.forEach { os ->
                    os.onScrollFinished(nestedScrollView)
                }
                return@Callback true
            }
            return@Callback false
        })

    private fun addTouchListener(nestedScrollView: NestedScrollView) {
        // Replaces any touch listener already on the view, and returns the view's own onTouchEvent
        // result so normal scrolling still works.
        nestedScrollView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 手指按下
                    mIsTouched = true
                    downY = event.y
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP -> {
                    // 手指放开，检查是否需要触发 滚动停止的逻辑
                    mIsTouched = false
                    upY = event.y
                    // Any nonzero vertical travel starts the check, so a press at y=100 and a
                    // release at y=100.5 counts; a tap or a purely horizontal drag does not.
                    if (Math.abs(upY - downY) > 0f) {
                        restartCheckStopTiming(nestedScrollView)
                    }
                }
            }
            // 继续 触摸事件
            nestedScrollView.onTouchEvent(event)
        }
    }

    /**
     * 重新开始检查是否停止滚动
     */
    private fun restartCheckStopTiming(nestedScrollView: NestedScrollView) {
        // Removing pending messages first means a run of quick drags gives one check, 800 ms after
        // the last release; since every view shares one message code, a release on one view also
        // cancels a pending check for another.
        mHandler.removeMessages(MSG_SCROLL)
        val message = Message()
        message.what = MSG_SCROLL
        message.obj = nestedScrollView
        mHandler.sendMessageDelayed(message, CHECK_SCROLL_STOP_DELAY_MILLIS)
    }


    fun addScrollListener(scrollView: NestedScrollView?, onScrollListener: OnScrollListener) {
        scrollView?.let {
            // A listener added before setNestedScrollView, or while the view is detached, is not
            // stored; adding the same listener twice makes it called twice.
            if (!hashMap.containsKey(scrollView)) return@addScrollListener
            val onScrollListeners = hashMap[scrollView]
            onScrollListeners?.add(onScrollListener)
        }
    }

    /**
     * 删除 onScrollListener
     */
    fun removeScrollListener(
        scrollView: NestedScrollView?,
        onScrollListener: OnScrollListener
    ) {
        scrollView?.let {
            if (!hashMap.containsKey(scrollView)) return@removeScrollListener
            val onScrollListeners = hashMap[scrollView]
            onScrollListeners?.remove(onScrollListener)
        }

    }

    /**
     * 对 NestedScrollView 添加必要的 监听回调，并保存下来
     *
     * @param scrollView 需要设置对应回调的 NestedScrollView
     */
    fun setNestedScrollView(scrollView: NestedScrollView) {
        if (hashMap.containsKey(scrollView)) return
        addTouchListener(scrollView)
        val onScrollListeners = ArrayList<OnScrollListener>()
        hashMap[scrollView] = onScrollListeners
        // Detaching removes the map entry so the map no longer holds the view; reattaching puts
        // back the same list, so listeners added earlier survive.
        scrollView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                hashMap[scrollView] = onScrollListeners
            }

            override fun onViewDetachedFromWindow(v: View) {
                hashMap.remove(scrollView)
            }
        })
    }
}
