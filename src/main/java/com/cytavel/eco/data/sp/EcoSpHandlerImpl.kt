/*
 * Backs the eco preferences proxy from EcoSpConfig with an SPHandle opened on spFileName. Only
 * remove, put and get call initSpHandle. The typed putX and getX methods therefore act only after
 * one of those has run; before that, writes vanish and reads give back the default. Generic put
 * and get first make sure the handle exists, then pass the value on to BaseSPStorage.
 */
package com.cytavel.eco.data.sp

import android.content.Context
import com.cytavel.eco.EcoAppContext
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehicleplatform.sp.storage.BaseSPStorage
import java.io.Serializable

internal class EcoSpHandlerImpl : BaseSPStorage() {
    private var spHandle: SPHandle? = null

    companion object {
        /**
         * Preferences file for the eco store; EcoHitchSpHandlerImpl writes to a different file.
         */
        const val spFileName = "sp_eco_express"
    }

    /**
     * Locks on this instance, so the two handler classes don't contend. A null context together
     * with a null application leaves spHandle unset.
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
     * The runtime type of value decides, not valueType; anything that is not Serializable is
     * dropped.
     */
    override fun putObject(key: String, value: Any?, valueType: Class<*>) {
        if(value is Serializable){
            spHandle?.putObject(key, value)
        }
    }

    /**
     * Works for Serializable::class.java or a class that implements it. Any other class yields null.
     */
    override fun getObject(key: String, defValue: Any?, type: Class<*>): Any? {
        // defValue is unused. A missing key returns whatever SPHandle.getObject gives. A type such
        // as Map::class.java returns null, because the Map interface is not Serializable.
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
