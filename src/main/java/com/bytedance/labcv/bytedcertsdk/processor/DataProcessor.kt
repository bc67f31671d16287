package com.bytedance.labcv.bytedcertsdk.processor

import android.content.Context

/**
 * Turns the raw liveness data (recorded video and avatar pixels) into the bytes that are uploaded.
 */
interface DataProcessor {

    fun handleData(context: Context, dataInfo: DataInfo, callBack: ProcessCallback)

    /**
     * videoPath: the recorded video; bestPredictIndex: the frame chosen as best; allPredictIndex:
     * the index of the last frame.
     */
    class VideoInfo(val videoPath: String?, val bestPredictIndex: Int, val allPredictIndex: Int)

    /**
     * data: width*height ARGB_8888 pixels (4 bytes each).
     */
    class AvatarInfo(val data: ByteArray, val width: Int, val height: Int)

    class DataInfo(val videoInfo: VideoInfo, val avatarInfo: AvatarInfo)
}
