/*
 * Persists CacheValue entries as JSON strings in the private SharedPreferences file
 * "ph_ajax_cache". The preferences are looked up once, when the object is first used; without a
 * context from ContextHolder every write and removal is skipped. Writes use apply, so they reach
 * disk asynchronously.
 */
package com.cytavel.h5offline.prerequest

import android.content.Context
import android.content.SharedPreferences

import com.cytavel.h5offline.ContextHolder
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils

object PhAjaxCache {

    private var preferences: SharedPreferences? = ContextHolder.getContext()?.getSharedPreferences("ph_ajax_cache", Context.MODE_PRIVATE)

    fun getCacheValue(key: String): CacheValue? {
        val value = preferences?.getString(key, null)
        return JsonUtils.fromJson(value, CacheValue::class.java)
    }

    fun putCacheValue(key: String, value: CacheValue) {
        preferences?.edit()?.putString(key, JsonUtils.toJson(value))?.apply()
        Logger.d("PhAjaxPayloadRecorder", "Cache success")
    }

    fun removeCacheValue(key: String) {
        preferences?.edit()?.remove(key)?.apply()
    }

    /**
     * Removes the entry only when key, timeout and lastModified are all present and the age
     * exceeds the timeout. Stored at 10000 and checked at 11500 with a timeout of 1000 gives 1500
     * > 1000, so it is removed.
     */
    fun removeIfExpired(key: String?, value: CacheValue?, timeoutMillis: Long?) {
        if (key != null && timeoutMillis != null) {
            value?.lastModified?.let { lastModified ->
                if (System.currentTimeMillis() - lastModified > timeoutMillis) {
                    removeCacheValue(key)
                }
            }
        }
    }

    fun clearAll() {
        preferences?.edit()?.clear()?.apply()
    }
}
