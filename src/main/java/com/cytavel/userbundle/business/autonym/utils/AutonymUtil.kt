package com.cytavel.userbundle.business.autonym.utils

/**
 * Callers waiting for a real-name result, by callback key. The page that owns a key drops it when it
 * closes, unless it handed the wait over to the next page ([transferCallback]).
 */
object AutonymUtil {

    /** certStatus 0 passed / 2 failed; result 1 certified. */
    fun interface ResultCallback {
        fun onResult(certStatus: Int, result: Int)
    }

    private val callbacks = HashMap<String, ResultCallback>()
    private val transferred = HashSet<String>()
    private var currentKey: String? = null

    @JvmStatic
    @Synchronized
    fun register(key: String, callback: ResultCallback) {
        callbacks[key] = callback
    }

    @JvmStatic
    @Synchronized
    fun recordCallbackKey(key: String?) {
        currentKey = key
    }

    @JvmStatic
    @Synchronized
    fun getCallbackKey(): String? = currentKey

    @JvmStatic
    @Synchronized
    fun transferCallback(key: String?) {
        if (key != null && callbacks.containsKey(key)) transferred.add(key)
    }

    @JvmStatic
    fun sendResult(key: String?, certStatus: Int, result: Int) {
        if (key == null) return
        val callback = synchronized(this) { transferred.remove(key); callbacks.remove(key) }
        callback?.onResult(certStatus, result)
    }

    @JvmStatic
    fun notifyResult(key: String?, certStatus: Int, result: Int) = sendResult(key, certStatus, result)

    @JvmStatic
    @Synchronized
    fun removeCallback(key: String?) {
        if (key == null || transferred.remove(key)) return
        callbacks.remove(key)
        if (currentKey == key) currentKey = null
    }
}
