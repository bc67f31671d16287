/*
 * Keeps the class of each IHBFMapMarkerAnimation found by ServiceLoader, keyed by animation type,
 * and builds a new instance on each getAnimation call.
 */
package com.cytavel.fmap.protocol.anim

import android.text.TextUtils
import java.util.ServiceLoader

object HBFMapMarkerAnimationFactory {

    private val animations = mutableMapOf<String, Class<IHBFMapMarkerAnimation>>()

    init {
        val aLoader = ServiceLoader.load(
            IHBFMapMarkerAnimation::class.java,
            IHBFMapMarkerAnimation::class.java.classLoader
        )
        for (item in aLoader) {
            if (!TextUtils.isEmpty(item.getAnimationType())) {
                if (animations.containsKey(item.getAnimationType())) {
                    throw RuntimeException("[FMap-Extend]:: ResId已经存在，请勿重复注册")
                } else {
                    // Only the class is kept; the loaded instance is used just to read its type.
                    animations[item.getAnimationType()] = item.javaClass
                }
            }
        }
    }

    @Synchronized
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getAnimation(key :String) : IHBFMapMarkerAnimation? {
        if (animations.containsKey(key) && null != animations[key]) {
            // Each call runs the no-argument constructor, so callers never share an animation
            // instance.
            return animations[key]!!.newInstance()
        }
        return null
    }

}
