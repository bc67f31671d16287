/*
 * A frame-by-frame animation drawable that extends AnimationDrawable with a reset entry point.
 */
package com.cytavel.vehiclemap.component.anchor

import android.graphics.drawable.AnimationDrawable

/**
 * @desc 动画图
 *
 */
class AnchorAnimationDrawable : AnimationDrawable() {
    fun reset(){
    }
}
