/*
 * Key-value storage contract whose reads and writes carry the value's class to choose typing.
 */
package com.cytavel.vehicleplatform.sp.storage

interface SPStorage {

    fun remove(key: String)

    fun put(key: String, value: Any?, valueType: Class<out Any>)

    fun get(key: String, defValue: Any?, type: Class<out Any>): Any?
}
