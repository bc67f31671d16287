/*
 * Returns default grey values only: it looks up the key in greyDefaultResult and wraps the value
 * in a new MutableLiveData, which holds null for unknown keys.
 */
package com.cytavel.vehiclemap.model.galileo

import androidx.lifecycle.MutableLiveData

object GalileoUtils {

    /**
     * 获取灰度key的默认结果
     */
    fun getGreyResult(greyKey: String): MutableLiveData<String?> {
        return try {
            val data = GalileoGreyKey.greyDefaultResult[greyKey]
            MutableLiveData(data)
        } catch (e: Exception) {
            MutableLiveData<String?>(null)
        }
    }
}
