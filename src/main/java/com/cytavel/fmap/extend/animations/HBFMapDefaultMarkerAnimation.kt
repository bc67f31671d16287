/*
 * Provides the marker entrance animation registered under the type fmap_marker_anim_default.
 * showAnimation hides the marker and, 500 ms later on the given handler, starts one AnimationSet
 * that fades it in, moves it against a point 50 pixels higher and scales it from 1.3 to 1.0. Each
 * part has its own interpolator; fade and move take 300 ms, scale 1500 ms.
 */
package com.cytavel.fmap.extend.animations

import android.graphics.Point
import android.os.Handler
import android.view.animation.Interpolator
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.AnimationSet
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.maps.model.animation.TranslateAnimation
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.anim.IHBFMapMarkerAnimation
import kotlin.math.sin

/**
 * AutoService lists this class as an IHBFMapMarkerAnimation service so it can be found through
 * ServiceLoader.
 */
@AutoService(
    IHBFMapMarkerAnimation::class
)
class HBFMapDefaultMarkerAnimation : IHBFMapMarkerAnimation {
    override fun getAnimationType(): String {
        return "fmap_marker_anim_default"
    }

    /**
     * Does nothing unless map is an AMap and marker a Marker; alpha is zeroed at once so the
     * marker stays invisible during the delay.
     */
    override fun showAnimation(map: Any, marker: Any, handler: Handler) {
        if (map is AMap && marker is Marker) {
            marker.alpha = 0f
            handler.postDelayed({
                val animateSet = AnimationSet(false)
                val alphaAnimation = AlphaAnimation(0f, 1f)
                alphaAnimation.setDuration(300)
                alphaAnimation.setInterpolator(object : Interpolator {
                    private val factor = 1.0f
                    override fun getInterpolation(input: Float): Float {
                        // With factor 1 this is (5·input)², e.g. input 0.1 gives 0.25, reaching 1
                        // at input 0.2, so the fade finishes after 60 of its 300 ms and then holds
                        // full opacity.
                        return if (input < 1.0f / 5.0f) {
                            (if (factor == 1.0f) input * 5.0f * (input * 5.0f) else Math.pow(
                                (input * 5.0f).toDouble(),
                                (2.0f * factor).toDouble()
                            ).toFloat())
                        } else {
                            1f
                        }
                    }

                })
                animateSet.addAnimation(alphaAnimation)

                // Drop in from 50 pixels above the marker's position
                val projection = map.projection
                val screenPosition = projection.toScreenLocation(marker.position)
                val target = projection.fromScreenLocation(Point(screenPosition.x, screenPosition.y - 50))
                val translateAnimation = TranslateAnimation(target)
                translateAnimation.setInterpolator {
                    // For the first half, with f = 2·it, this equals -2^(-10f)·sin(4π(f − 0.125)):
                    // it=0 gives 1, it=0.25 gives 1/32, so the value decays with small swings
                    // toward 0 and stays 0 for the second half.
                    return@setInterpolator if (it < 1 / 2.0f) {
                        val factor = 2.0f * it
                        (1.0 - (Math.pow(2.0, -10.0 * factor) * sin(
                            2.0 * Math.PI * (factor - 0.5f / 4.0f) / 0.5f
                        ) + 1)).toFloat()
                    } else {
                        return@setInterpolator 0f
                    }
                }
                translateAnimation.setDuration(300)
                animateSet.addAnimation(translateAnimation)

                val scale = ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f)
                scale.setDuration(1500)
                scale.setInterpolator(Interpolator {
                    val factor = 0.3f
                    // Elastic ease-out: 0 at it=0, then overshooting and settling near 1, so the
                    // scale bounces around 1.0 before it rests.
                    return@Interpolator (Math.pow(2.0, -10.0 * it) * sin(
                        2.0 * Math.PI * (it - factor / 4.0f) / factor
                    ) + 1).toFloat()
                })
                animateSet.addAnimation(scale)
                marker.setAnimation(animateSet)
                marker.startAnimation()
            } , 500)
        }
    }
}
