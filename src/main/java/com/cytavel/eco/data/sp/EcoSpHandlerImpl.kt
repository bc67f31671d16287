package com.cytavel.eco.data.sp

import android.content.Context
import com.cytavel.eco.EcoAppContext
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehicleplatform.sp.storage.BaseSPStorage
import java.io.Serializable

internal class EcoSpHandlerImpl : BaseSPStorage() {
    private var spHandle: SPHandle? = null

    companion object {
        const val spFileName = "sp_eco_express"
    }

    /**
     * Falls back to the application context. With neither available, nothing is stored and reads
     * return the caller's default.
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

    /**
     * remove, put and get are the only entry points that create the handle. Until one has run, the
     * typed getters return the default and the setters do nothing.
     */
    override fun remove(key: String) {
        initSpHandle(null)
        spHandle?.remove(key)
    }

    override fun putString(key: String, value: String?) {
        spHandle?.putString(key, value)
    }

    override fun putBoolean(key: String, z: Boolean) {
        spHandle?.putBoolean(key, z)
    }

    override fun putInt(key: String, i: Int) {
        spHandle?.putInt(key, i)
    }

    override fun putLong(key: String, l: Long) {
        spHandle?.putLong(key, l)
    }

    override fun putFloat(key: String, f: Float) {
        spHandle?.putFloat(key, f)
    }

    override fun getString(key: String, defaultValue: String): String {
        return spHandle?.getString(key, defaultValue) ?: defaultValue
    }

    override fun getBoolean(key: String, z: Boolean): Boolean {
        return spHandle?.getBoolean(key, z) ?: z
    }

    override fun getInt(key: String, i: Int): Int {
        return spHandle?.getInt(key, i) ?: i
    }

    override fun getLong(key: String, l: Long): Long {
        return spHandle?.getLong(key, l) ?: l
    }

    override fun getFloat(key: String, f: Float): Float {
        return spHandle?.getFloat(key, f) ?: f
    }

    override fun put(key: String, o: Any?, valueType: Class<*>) {
        initSpHandle(null)
        super.put(key, o, valueType)
    }

    override fun get(key: String, o: Any?, type: Class<*>): Any? {
        initSpHandle(null)
        return super.get(key, o, type)
    }

    /**
     * Only Serializable values are written. Other objects are ignored.
     */
    override fun putObject(key: String, o: Any?, valueType: Class<*>) {
        if(o is Serializable){
            spHandle?.putObject(key, o)
        }
    }

    /**
     * Works for Serializable::class.java or a class that implements it. Any other class yields null.
     */
    override fun getObject(key: String, o: Any?, type: Class<*>): Any? {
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
