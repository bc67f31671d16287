package com.cytavel.fmap.protocol.map.listener

import android.view.MotionEvent

/** A touch on the map as sent to Flutter (onMapTouch); [value] is the MotionEvent action. */
enum class HBTouchAction(val value: Int) {
    DOWN(MotionEvent.ACTION_DOWN),
    UP(MotionEvent.ACTION_UP),
    MOVE(MotionEvent.ACTION_MOVE),
    CANCEL(MotionEvent.ACTION_CANCEL)
}
