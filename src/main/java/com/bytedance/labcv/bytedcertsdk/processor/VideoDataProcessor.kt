/*
 * Cuts a roughly one-second clip out of a recorded video around a chosen frame index and encodes
 * raw avatar pixels as a JPEG, then hands both byte arrays to a callback. handleData does the work
 * in a background coroutine and returns at once. It turns the frame index into a millisecond
 * window and has the companion's cropVideo copy the video samples in that window into a temporary
 * MP4 under the app's files directory. It reads that file back and deletes it, then builds a
 * Bitmap from the avatar buffer and compresses it. The results reach the callback on the main
 * thread.
 */
package com.bytedance.labcv.bytedcertsdk.processor

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import com.bytedance.labcv.bytedcertsdk.utils.BLog
import com.bytedance.labcv.bytedcertsdk.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * VideoDataProcessor<br>
 *
 * DataProcessor 的实现，截取最优帧附近的视频片段，并将头像像素数据压缩为 JPEG
 *
 */
class VideoDataProcessor : DataProcessor {

    private val logTag = "OriDataProcessor"

    /**
     * Number of frames stepped back when the best index sits this close to the last index.
     */
    private val frameOffset = 3

    companion object {
        /**
         * Copies only the video tracks of videoPath into an MP4 at cropPath, keeping samples from
         * about start to end, both in milliseconds. A start of zero or less reads from the
         * beginning, and an end of zero or less reads to the end. It returns without writing
         * anything when the source path is null, empty or missing, so callers must check that
         * cropPath exists.
         */
        private fun cropVideo(videoPath: String?, cropPath: String, start: Long, end: Long) {
            if (videoPath.isNullOrEmpty() || !File(videoPath).exists()) {
                return
            }
            val extractor = MediaExtractor()
            extractor.setDataSource(videoPath)

            val trackCount = extractor.trackCount
            val muxer = MediaMuxer(cropPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            var maxBufSize = -1
            // Maps each selected extractor track index to the muxer's track index, so each sample
            // is written to the matching output track.
            val indexMap = HashMap<Int, Int>(trackCount)

            // find video track
            for (i in 0 until trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                val isAudio = mime?.startsWith("audio/")
                val isVideo = mime?.startsWith("video/")

                val saveTrack = isVideo == true
                if (saveTrack) {
                    // select video
                    extractor.selectTrack(i)
                    indexMap[i] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        val bufSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                        if (bufSize > maxBufSize)
                            maxBufSize = bufSize
                    }
                }
            }

            // Falls back to a 1 MiB sample buffer when no video track reports a maximum input
            // size.
            if (maxBufSize < 0)
                maxBufSize = 1024 * 1024

            val retriever = MediaMetadataRetriever().apply { setDataSource(videoPath) }
            val rotation = try {
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
            } finally {
                retriever.release()
            }
            // Carries the source rotation into the output so the clip keeps its orientation.
            if (rotation != null && rotation >= 0) {
                muxer.setOrientationHint(rotation)
            }

            // extract
            if (start > 0) {
                // Seeking to the closest sync frame starts the clip on a sync sample, so its first
                // sample may come before start.
                extractor.seekTo(start * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            }
            val dstBuf = ByteBuffer.allocate(maxBufSize)
            val bufferInfo = MediaCodec.BufferInfo()
            try {
                muxer.start()
                while (true) {
                    bufferInfo.offset = 0
                    bufferInfo.size = extractor.readSampleData(dstBuf, 0)
                    if (bufferInfo.size < 0) {
                        bufferInfo.size = 0
                        break
                    } else {
                        bufferInfo.presentationTimeUs = extractor.sampleTime
                        // Stops at the first sample later than end; every sample read before it
                        // has been written.
                        if (end > 0 && bufferInfo.presentationTimeUs > end * 1000) {
                            break
                        }
                        bufferInfo.flags = extractor.sampleFlags
                        // Only video tracks were selected, so the extractor only returns samples
                        // whose track index is in indexMap.
                        val trackIndex = indexMap[extractor.sampleTrackIndex]!!
                        muxer.writeSampleData(trackIndex, dstBuf, bufferInfo)
                        extractor.advance()
                    }
                }
                muxer.stop()
            } catch (e: IllegalStateException) {
                BLog.e("BytedCert", "IDataProcessor cropVideo occur exception: ${e.message}")
            } finally {
                muxer.release()
                extractor.release()
            }
        }
    }

    override fun handleData(
        context: Context,
        dataInfo: DataProcessor.DataInfo,
        callBack: ProcessCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()

            // process video
            val videoInfo = dataInfo.videoInfo
            var finalPredictIndex = videoInfo.bestPredictIndex.toLong()
            // When the best index is fewer than frameOffset frames before the last one, the window
            // starts frameOffset frames earlier; for example, all 100 and best 98 give a gap of 2,
            // so the final index is 95.
            if ((videoInfo.allPredictIndex - videoInfo.bestPredictIndex).toLong() < frameOffset) {
                finalPredictIndex -= frameOffset
            }

            BLog.i(logTag, "handleVideoData allPredictIndex: ${videoInfo.allPredictIndex}, bestPredictIndex: ${videoInfo.bestPredictIndex}, finalPredictIndex: $finalPredictIndex")

            val outputVideoPath = "${context.filesDir.absolutePath}/crop_video.mp4"
            // Each index step moves the window by 33 ms and the window spans 1000 ms, so index 95
            // gives 3135 to 4135 ms.
            cropVideo(videoInfo.videoPath, outputVideoPath, finalPredictIndex * 33, finalPredictIndex * 33 + 1000)
            // An empty array stands for a crop that wrote no file.
            val videoByteArray = File(outputVideoPath).takeIf { it.exists() }?.readBytes() ?: ByteArray(0)
            FileUtils.deleteFileByPath(outputVideoPath)

            // process avatar
            val avatarInfo = dataInfo.avatarInfo
            val bitmap = Bitmap.createBitmap(
                avatarInfo.width,
                avatarInfo.height,
                Bitmap.Config.ARGB_8888
            )
            // The avatar buffer is read as ARGB_8888, so it must hold at least width × height × 4
            // bytes.
            bitmap.copyPixelsFromBuffer(
                ByteBuffer.wrap(avatarInfo.data)
            )

            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val avatarByteArray = baos.toByteArray()

            val endTime = System.currentTimeMillis()
            BLog.d("BytedCert", "IDataProcessor handleData cost: ${endTime-startTime}")

            // Delivers both arrays on the main thread after all background work is done.
            withContext(Dispatchers.Main) {
                callBack.onProcessResult(videoByteArray, avatarByteArray)
            }
        }

    }
}
