package com.cytavel.ebike.vvm.modelcontrol

/**
 * Used as a wrapper for data that is exposed via a LiveData that represents an event.
 */
open class EBikeNotifyEvent<out T>(private val content: T) {

    /**
     * The first getContentIfNotHandled call consumes the content. After that it returns null,
     * while getContent still returns it.
     */
    private var handled = false

    fun isHandled() = handled

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun getContent(): T = content

    fun reset() {

    }
}
