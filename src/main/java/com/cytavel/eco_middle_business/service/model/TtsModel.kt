/*
 * Holds one TTS announcement's text and flags and packs them into a TtsMsg.
 */
package com.cytavel.eco_middle_business.service.model

import com.cytavel.vehicle.middle.tts.TtsMsg
import java.io.Serializable

/**
 * TTS播报内容，可转换为 [TtsMsg]
 */
class TtsModel: Serializable {
    var text: String? = null
    val priority: String = "normal"
    val timestamp: Long = System.currentTimeMillis()
    var stopCurrent = false
    var clearAll = false
    var retry = false

    fun toTtsMsg(): TtsMsg {
        // A null text becomes an empty string, and priority and timestamp keep the values fixed
        // when the model was created.
        return TtsMsg(text?:"",null,priority,stopCurrent,clearAll,retry,timestamp)
    }
}
