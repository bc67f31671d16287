package com.cytavel.userbundle.business.login.view

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches [activity]'s window for the soft keyboard: when the visible part of the window shrinks
 * by more than a quarter of the screen the keyboard is up ([KEYBOARD_STATE_SHOW]), else it is down
 * ([KEYBOARD_STATE_HIDE]). The listener hears each change with the keyboard and display heights.
 */
class InputMethodLayout(private val activity: Activity?) {

    interface KeyboardsChangeListener {
        fun onKeyBoardStateChange(state: Int, keyboardHeight: Int, displayHeight: Int)
    }

    private var listener: KeyboardsChangeListener? = null
    private var state = KEYBOARD_STATE_INIT

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val decor = activity?.window?.decorView ?: return@OnGlobalLayoutListener
        val frame = Rect()
        decor.getWindowVisibleDisplayFrame(frame)
        val screenHeight = decor.rootView.height
        val keyboardHeight = screenHeight - frame.bottom
        val newState = if (keyboardHeight > screenHeight / 4) KEYBOARD_STATE_SHOW else KEYBOARD_STATE_HIDE
        if (newState != state) {
            state = newState
            listener?.onKeyBoardStateChange(newState, if (newState == KEYBOARD_STATE_SHOW) keyboardHeight else 0, frame.bottom)
        }
    }

    fun setKeyboardStateListener(listener: KeyboardsChangeListener) {
        if (this.listener == null) activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        this.listener = listener
    }

    fun onDestroy() {
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        listener = null
    }

    companion object {
        const val KEYBOARD_STATE_INIT = -1
        const val KEYBOARD_STATE_HIDE = -2
        const val KEYBOARD_STATE_SHOW = -3
    }
}
