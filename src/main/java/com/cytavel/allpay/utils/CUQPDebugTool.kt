/*
 * Keeps a debug switch for one pay channel that chooses between online "00" and debug "01", stored
 * in private SharedPreferences. toggleCuqpType flips the in-memory index and writes it, and
 * resetCuqpType writes "00". The static readCuqpTypeIndex reads the stored value back only while
 * app config reports debug. getChannelName labels the in-memory index, which starts at "00" for
 * each instance and is not loaded from storage, so a new instance shows the online name until it
 * is toggled.
 */
package com.cytavel.allpay.utils

import android.content.Context
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import kotlin.jvm.JvmStatic

class CUQPDebugTool(val context: Context) {

    companion object {
        private const val CUQP_TYPE_SHARED_PREFERENCES_KEY = "CUQPTool"
        private const val REQUEST_CUQP_TYPE_INDEX_KEY = "requestCUQPTypeIndex"

        private const val CUQP_TYPE_INDEX_ONLINE = "00"
        private const val CUQP_TYPE_INDEX_DEBUG = "01"

        @JvmStatic
        fun readCuqpTypeIndex(context: Context): String {
            // The stored choice is read only when the config reports isDebug() as true; a missing
            // config or false always yields online "00".
            val isDebug = InitDataHolder.appConfig?.isDebug()
            return if (isDebug == true) {
                // The default argument covers a missing key, and the elvis covers a null return,
                // so both give "00".
                context.getSharedPreferences(CUQP_TYPE_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(REQUEST_CUQP_TYPE_INDEX_KEY, CUQP_TYPE_INDEX_ONLINE) ?: CUQP_TYPE_INDEX_ONLINE
            } else {
                CUQP_TYPE_INDEX_ONLINE
            }
        }
    }

    /**
     * Starts online for every instance, whatever value is already stored.
     */
    private var cuqpTypeIndex: String = CUQP_TYPE_INDEX_ONLINE

    /**
     * 只有支付渠道为PayTypeEnum.CUQ_PAY.channelCode时才能切换
     *
     * payChannel:支付渠道
     * callback:回调
     */
    fun toggleCuqpType(payChannel: String, callback: () -> Unit) {
        // Toggling uses the same isDebug() == true condition as readCuqpTypeIndex, so the value
        // is only written where it will be read back.
        if (payChannel == PayTypeEnum.CUQ_PAY.channelCode && InitDataHolder.appConfig?.isDebug() == true) {
            // For example, "00" becomes "01" and "01" becomes "00"; any other value is left
            // unchanged.
            cuqpTypeIndex = when (cuqpTypeIndex) {
                CUQP_TYPE_INDEX_ONLINE -> CUQP_TYPE_INDEX_DEBUG
                CUQP_TYPE_INDEX_DEBUG -> CUQP_TYPE_INDEX_ONLINE
                else -> cuqpTypeIndex
            }
            context.getSharedPreferences(CUQP_TYPE_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().apply {
                putString(REQUEST_CUQP_TYPE_INDEX_KEY, cuqpTypeIndex)
                // This apply() is SharedPreferences.Editor.apply, called inside Kotlin's apply
                // scope, and it writes asynchronously.
                apply()
            }
            // The callback runs only when a toggle happened, so callers can refresh labels such as
            // getChannelName.
            callback()
        }
    }

    /**
     * Reset writes "00" whatever the pay channel or debug state.
     */
    fun resetCuqpType() {
        cuqpTypeIndex = CUQP_TYPE_INDEX_ONLINE
        context.getSharedPreferences(CUQP_TYPE_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().apply {
            putString(REQUEST_CUQP_TYPE_INDEX_KEY, cuqpTypeIndex)
            apply()
        }
    }

    fun getChannelName(): String {
        return when (cuqpTypeIndex) {
            CUQP_TYPE_INDEX_ONLINE -> "银联云闪付"
            CUQP_TYPE_INDEX_DEBUG -> "银联云闪付-开发版"
            else -> "银联云闪付"
        }
    }


}
