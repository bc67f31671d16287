package com.cytavel.allpay.paycomponent

import org.json.JSONObject

/** Turns cashier data into request data. */
object PayChannelDataTransfer {
    /** A JSON object of settings as text entries; bad JSON gives null. */
    @JvmStatic
    fun getPayChannelRequestExtraData(json: String): Map<String, String>? = try {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { obj.get(it).toString() }
    } catch (e: Exception) {
        null
    }
}
