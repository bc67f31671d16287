/*
 * Provides the marker animation registered under fmap_marker_anim_hcdh. After 500 ms the marker
 * grows from nothing while swinging between 30 and -30 degrees, and when that set ends a second
 * 200 ms rotation brings it from -30 back upright. Both steps run on the given handler and replace
 * the marker's current animation.
 */
package com.cytavel.fmap.extend.animations

import android.os.Handler
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.RotateAnimation
import com.amap.api.maps.model.animation.ScaleAnimation
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.anim.IHBFMapMarkerAnimation

@AutoService(
    IHBFMapMarkerAnimation::class
)
class HBFMapHCDHMarkerAnimation : IHBFMapMarkerAnimation {
    override fun getAnimationType(): String {
        return "fmap_marker_anim_hcdh"
    }

    override fun showAnimation(map: Any, marker: Any, handler: Handler) {
        // The cast is unchecked, so a marker that isn't a Marker throws ClassCastException before
        // anything is posted.
        val localMarker = marker as Marker
        handler.postDelayed({
            val animationSet = AnimationSet(false)
            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f)
            scaleAnimation.setDuration(200)
            animationSet.addAnimation(scaleAnimation)
            val rotateAnimation = RotateAnimation(30f, -30f)
            rotateAnimation.repeatMode = Animation.REVERSE
            // Repeat count 2 in REVERSE mode gives three sweeps, 30→-30, -30→30, 30→-30, so the
            // wobble ends at -30, where the follow-up rotation starts.
            rotateAnimation.repeatCount = 2
            rotateAnimation.setDuration(200)
            animationSet.addAnimation(rotateAnimation)
            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart() {

                }

                // Swing the marker back upright once the wobble ends
                override fun onAnimationEnd() {
                    handler.postDelayed({
                        val rotateAnimation = RotateAnimation(-30f, 0f)
                        rotateAnimation.setDuration(200)
                        localMarker.setAnimation(rotateAnimation)
                        localMarker.startAnimation()
                    }, 10)
                }

            })

            localMarker.setAnimation(animationSet)
            localMarker.startAnimation()
        }, 500)
    }
}
