package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.Tweak

/**
 * A/B experiments: each key of the abTest module holds the conditions of one experiment.
 */
interface AbTweaks {
    fun <T> getTweak(key: String, defaultValue: T): Tweak<T>
}
