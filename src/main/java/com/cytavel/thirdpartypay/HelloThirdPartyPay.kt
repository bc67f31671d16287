package com.cytavel.thirdpartypay

import android.content.Context
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

/** Finds the platform whose @ThirdPartyPayService name is asked for, among the bank modules built in. */
object HelloThirdPartyPay {

    private val platformClasses = listOf(
        "com.cytavel.abcpay.ABCPayPlatform",
        "com.cytavel.bocpay.BOCPayPlatform",
        "com.cytavel.ccbpay.CCBPayPlatform",
        "com.cytavel.cmbpay.CMBPayPlatform",
        "com.cytavel.cuqppay.CUQPPayPlatform",
        "com.cytavel.spdbpay.SPDBPayPlatform"
    )

    private val registry: Map<String, Class<*>> by lazy {
        platformClasses.mapNotNull { name ->
            try {
                Class.forName(name)
            } catch (e: ClassNotFoundException) {
                null
            }
        }.mapNotNull { cls -> cls.getAnnotation(ThirdPartyPayService::class.java)?.let { it.name to cls } }.toMap()
    }

    /** A new platform for [type], or null when no module of that name is built in. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getPlatform(context: Context, type: String?): BasePayPlatform<String>? {
        val cls = registry[type ?: return null] ?: return null
        return cls.getConstructor(Context::class.java).newInstance(context) as BasePayPlatform<String>
    }
}
