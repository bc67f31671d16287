package com.cytavel.userbundle.business.unreadmessage.message.observer

/**
 * Whether the message history on screen came from the cache (true) or the network (false), and
 * whether it is loading again; observers hear each change.
 */
object MessageHistoryLoadingObserversHolder {
    interface Observer {
        fun onHistoryLoaded(fromCache: Boolean)

        fun onLoadingChanged(loading: Boolean)
    }

    private val observers = ArrayList<Observer>()

    @Volatile
    var fromCache = false
        private set

    @JvmStatic
    fun addObserver(observer: Observer) = synchronized(observers) { observers.add(observer) }

    @JvmStatic
    fun removeObserver(observer: Observer) = synchronized(observers) { observers.remove(observer) }

    @JvmStatic
    fun put(fromCache: Boolean) {
        this.fromCache = fromCache
        snapshot().forEach { it.onHistoryLoaded(fromCache) }
    }

    @JvmStatic
    fun notifyLoadingChanged(loading: Boolean) {
        snapshot().forEach { it.onLoadingChanged(loading) }
    }

    private fun snapshot() = synchronized(observers) { observers.toList() }
}
