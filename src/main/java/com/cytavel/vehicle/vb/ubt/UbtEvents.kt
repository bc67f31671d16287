/*
 * Analytics event constants for the broadcast flow, all with the same "hitch" second argument.
 */
package com.cytavel.vehicle.vb.ubt

import com.cytavel.hiubt.event.BasePointUbtEvent

internal object UbtEvents {
    /**
     * Each property has a getter, so every read builds a new BasePointUbtEvent rather than
     * returning a shared instance.
     */
    val VB_TRIGGER get() = BasePointUbtEvent("broad_cast_trigger", "hitch")
    val VB_PLAY_START get() = BasePointUbtEvent("broad_cast_play", "hitch")
    val VB_PLAY_END get() = BasePointUbtEvent("broad_cast_end", "hitch")
    val VB_DOWNLOAD_START get() = BasePointUbtEvent("broad_cast_file_download_start", "hitch")
    val VB_DOWNLOAD_END get() = BasePointUbtEvent("broad_cast_file_download_end", "hitch")

    val VB_PRELOAD_TRIGGER get() = BasePointUbtEvent("broad_cast_preload_trigger", "hitch")
}
