/*
 * Checks that VideoDataProcessor cuts a clip from a video and turns raw avatar pixels into a JPEG,
 * handing both to a ProcessCallback. Robolectric's ShadowMediaExtractor supplies the tracks for a
 * registered path. The process helper waits for the callback by idling the main looper and polling
 * a queue. A missing video still gives a callback, with an empty clip and the avatar.
 */
package com.bytedance.labcv.bytedcertsdk

import android.app.Application
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.os.Looper
import com.bytedance.labcv.bytedcertsdk.processor.DataProcessor
import com.bytedance.labcv.bytedcertsdk.processor.ProcessCallback
import com.bytedance.labcv.bytedcertsdk.processor.VideoDataProcessor
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoDataProcessorTest {

    @Test
    fun clipKeepsOnlyVideoSamplesAndAvatarBecomesJpeg() {
        val app = RuntimeEnvironment.getApplication()
        // One byte is written so a file exists at the path the extractor tracks are registered
        // for.
        val video = File(app.filesDir, "liveness.mp4").apply { writeBytes(ByteArray(1)) }
        val source = DataSource.toDataSource(video.absolutePath)
        // Audio is added before video; a result holding only the video sample shows the clip keeps
        // video samples and skips the audio track.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "audio".toByteArray())
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 2, 2), "video".toByteArray())
        val dataInfo = DataProcessor.DataInfo(
            DataProcessor.VideoInfo(video.absolutePath, 98, 100),
            DataProcessor.AvatarInfo(ByteArray(3 * 2 * 4) { -1 }, 3, 2)
        )
        val result = process(app, dataInfo)
        assertArrayEquals("video".toByteArray(), result!!.first)
        // Masking with 0xFF turns the signed bytes into 0..255, so a JPEG start shows as 0xFF,
        // 0xD8.
        assertEquals(listOf(0xFF, 0xD8), result.second.take(2).map { it.toInt() and 0xFF })
        val avatar = BitmapFactory.decodeByteArray(result.second, 0, result.second.size)
        assertEquals(3, avatar.width)
        assertEquals(2, avatar.height)
        // The intermediate clip file is not left behind after processing.
        assertFalse(File(app.filesDir, "crop_video.mp4").exists())
    }

    @Test
    fun missingVideoGivesAnEmptyClipAndStillTheAvatar() {
        val app = RuntimeEnvironment.getApplication()
        val dataInfo = DataProcessor.DataInfo(
            DataProcessor.VideoInfo(File(app.filesDir, "none.mp4").absolutePath, 98, 100),
            DataProcessor.AvatarInfo(ByteArray(3 * 2 * 4) { -1 }, 3, 2)
        )
        val result = process(app, dataInfo)
        assertEquals(0, result!!.first.size)
        assertEquals(listOf(0xFF, 0xD8), result.second.take(2).map { it.toInt() and 0xFF })
    }

    private fun process(app: Application, dataInfo: DataProcessor.DataInfo): Pair<ByteArray, ByteArray>? {
        // The callback may arrive on another thread, so results pass through a blocking queue.
        val results = LinkedBlockingQueue<Pair<ByteArray, ByteArray>>()
        VideoDataProcessor().handleData(app, dataInfo, object : ProcessCallback {
            override fun onProcessResult(video: ByteArray, avatar: ByteArray) {
                results.add(video to avatar)
            }
        })
        var result: Pair<ByteArray, ByteArray>? = null
        val deadline = System.currentTimeMillis() + 5000
        // Each pass runs pending main looper work, then waits up to 20 ms for a result. After 5 s
        // the helper returns null and the caller's !! fails.
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            result = results.poll(20, TimeUnit.MILLISECONDS)
        }
        return result
    }
}
