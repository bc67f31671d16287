package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.Tweak

/**
 * Grey releases: each key of the grayRelease module holds the conditions of one release switch.
 */
interface GreyTweaks {
    fun <T> getTweak(key: String, defaultValue: T): Tweak<T>
}
