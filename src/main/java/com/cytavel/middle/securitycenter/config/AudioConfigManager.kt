package com.cytavel.middle.securitycenter.config

import com.cytavel.middle.securitycenter.net.SCRepo
import com.cytavel.middle.securitycenter.net.request.AudioConfigRequest
import com.cytavel.publicbundle.logger.Logger

/**
 * Recording limits from the server (platform.safe.audioConfig): the length of one recording segment and the
 * longest a recorder file may run, both in ms. Until [refresh] succeeds the defaults apply.
 */
class AudioConfigManager private constructor() {

    @Volatile
    private var config: Map<String, String> = emptyMap()

    /** Reads the config once from the server; call off the main thread. */
    fun refresh() {
        try {
            val resp = SCRepo.fetchAudioConfig(AudioConfigRequest(listOf(KEY_SEGMENT, KEY_MAX)))
            resp?.data?.takeIf { resp.isSuccess }?.let { config = it }
        } catch (e: Exception) {
            Logger.e("audio config fetch failed ${e.message}")
        }
    }

    fun getSegmentDuration(): Int = config[KEY_SEGMENT]?.toIntOrNull() ?: DEFAULT_SEGMENT

    fun getMaxDuration(): Int = config[KEY_MAX]?.toIntOrNull() ?: getSegmentDuration()

    companion object {
        const val KEY_SEGMENT = "audioSegmentDuration"
        const val KEY_MAX = "audioMaxDuration"
        const val DEFAULT_SEGMENT = 5 * 60 * 1000
        private val instance = AudioConfigManager()

        @JvmStatic
        fun getInstance(): AudioConfigManager = instance
    }
}
