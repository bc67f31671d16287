/*
 * Waits 200 ms, then, only when hideCover is true, fades out the fragment's map cover image and
 * removes it from layout.
 */
package com.cytavel.mapcommon.map

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.cytavel.majia.R

import kotlinx.coroutines.delay

internal suspend fun PlatformMapFragment.hideMapCoverAfterDelay(hideCover: Boolean) {
    delay(200)
    if (hideCover) {
        // view!! throws if the fragment's view was destroyed during the delay.
        view!!.findViewById<ImageView>(R.id.mapCover).apply {
            animation =
                AnimationUtils.loadAnimation(this@hideMapCoverAfterDelay.context, android.R.anim.fade_out)
            visibility = View.GONE
        }
    }
}
