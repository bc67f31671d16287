package com.cytavel.configcenterclient.abtest

/**
 * The value of an A/B or grey-release key, and why it is that value.
 */
class Tweak<T>(private val value: T, private val reason: Reason) {

    fun getValue(): T = value

    fun getReason(): Reason = reason

    enum class Reason {
        /** The key has no readable conditions: the default value. */
        DEFAULT,

        /** The conditions were evaluated. */
        CONDITION_MATCH,

        /** A condition has no matcher, or its matcher lacks what it needs: the default value. */
        CONDITION_LACK
    }
}
