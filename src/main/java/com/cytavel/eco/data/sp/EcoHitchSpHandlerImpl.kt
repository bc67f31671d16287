/*
 * Stores hitch key-value data in an SPHandle opened on the file spFileName, and serves as the
 * handler that EcoSpConfig wraps in a proxy. The handle is created lazily, and only by remove, put
 * and get. The typed putX and getX methods use whatever handle already exists. Until one of those
 * three has run, writes are dropped silently and reads return the caller's default.
 */
package com.cytavel.eco.data.sp

import android.content.Context
import com.cytavel.eco.EcoAppContext
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehicleplatform.sp.storage.BaseSPStorage
import java.io.Serializable

internal class EcoHitchSpHandlerImpl : BaseSPStorage() {
    private var spHandle: SPHandle? = null

    companion object {
        /**
         * Kept apart from the file name used by EcoSpHandlerImpl, so hitch and eco keys live in
         * separate files.
         */
        const val spFileName = "CytaVelHitch"
    }

    /**
     * Uses the passed context first and falls back to the application from EcoAppContext. If both
     * are null, spHandle stays null and every call becomes a no-op or returns the default.
     */
    private fun initSpHandle(context: Context?) {
        if (spHandle == null) {
            synchronized(this) {
                val application = EcoAppContext.getApplication()
                val ctx = context ?: application
                if(ctx != null){
                    spHandle = SPHandle.getInstance(ctx, spFileName)
                }
            }
        }
    }

    override fun remove(key: String) {
        initSpHandle(null)
        spHandle?.remove(key)
    }

    override fun putString(key: String, value: String?) {
        spHandle?.putString(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        spHandle?.putBoolean(key, value)
    }

    override fun putInt(key: String, value: Int) {
        spHandle?.putInt(key, value)
    }

    override fun putLong(key: String, value: Long) {
        spHandle?.putLong(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        spHandle?.putFloat(key, value)
    }

    override fun getString(key: String, defaultValue: String): String {
        return spHandle?.getString(key, defaultValue) ?: defaultValue
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return spHandle?.getBoolean(key, defValue) ?: defValue
    }

    override fun getInt(key: String, defValue: Int): Int {
        return spHandle?.getInt(key, defValue) ?: defValue
    }

    override fun getLong(key: String, defValue: Long): Long {
        return spHandle?.getLong(key, defValue) ?: defValue
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return spHandle?.getFloat(key, defValue) ?: defValue
    }

    override fun put(key: String, value: Any?, valueType: Class<*>) {
        initSpHandle(null)
        super.put(key, value, valueType)
    }

    override fun get(key: String, defValue: Any?, type: Class<*>): Any? {
        initSpHandle(null)
        return super.get(key, defValue, type)
    }

    /**
     * valueType is not consulted; the runtime check on value decides, and a non-Serializable value
     * is discarded without error.
     */
    override fun putObject(key: String, value: Any?, valueType: Class<*>) {
        if(value is Serializable){
            spHandle?.putObject(key, value)
        }
    }

    /**
     * Matches when type is Serializable::class.java or a class that implements it. Any other type returns null.
     */
    override fun getObject(key: String, defValue: Any?, type: Class<*>): Any? {
        // The check is on the requested type, not on what was stored. Asking for List::class.java
        // yields null even if an ArrayList was saved, because the List interface itself is not
        // Serializable.
        return when {
            Serializable::class.java.isAssignableFrom(type) -> {
                spHandle?.getObject(key)
            }
            else -> {
                null
            }
        }
    }
}
