package com.bytedance.labcv.bytedcertsdk.processor

interface ProcessCallback {

    /**
     * video: the MP4 clip; avatar: the JPEG of the avatar.
     */
    fun onProcessResult(video: ByteArray, avatar: ByteArray)
}
