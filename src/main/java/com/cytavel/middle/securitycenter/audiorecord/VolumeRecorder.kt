/*
 * Samples microphone loudness about once per second while a page is recorded, then stores a
 * per-page summary as JSON in shared preferences. A first call to startVolumeRecorder with a type
 * and a non-empty pageId opens a new session, saving the previous one first. It then posts
 * sampleRunnable, which calls startVolumeRecorder with first = false; each such call reads the
 * recorder's peak amplitude, converts it to decibels, queues it and posts itself again.
 * stopRecording saves the summary and clears the recorder, so the next posted sample stops the
 * loop. All samples run on the main looper.
 */
package com.cytavel.middle.securitycenter.audiorecord

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytavel.middle.securitycenter.db.AudioRecordEntity
import com.cytavel.middle.securitycenter.entity.VolumeEntity
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.startup.TaskDispatcher
import java.util.PriorityQueue
import kotlin.math.abs
import kotlin.math.log10

object VolumeRecorder {

    private var handler = Handler(Looper.getMainLooper())//要获取声音大小的handler
    //记录列表
    private val dataList = arrayListOf<VolumeDataWrapper>()
    private var recorder: MediaRecorder? = null

    //依次轮训的时间间隔
    private const val sampleIntervalMs: Long = 1000

    /**
     * Any sample already posted still runs, but finds recorder null and returns before posting
     * again.
     */
    fun stopRecording() {
        uploadVolumeStats()
        recorder = null
    }

    private val sampleRunnable = Runnable {
        sampleVolume()
    }


    /**
     * 定时采样一次音量
     */
    private fun sampleVolume() {
        startVolumeRecorder(false,null,null, null)
    }

    /**
     * Drains the first session's queue, so a later call finds it empty and saves nothing.
     */
    private fun uploadVolumeStats() {
        if (dataList.size > 0) {
            //只取列表的第一个
            val data = dataList[0]
            val volumeQueue = data.volumeQueue
            if (volumeQueue != null && volumeQueue.size > 0) {

                val size = volumeQueue.size

                // The queue keeps ascending order, so the first poll returns the quietest sample
                // and the last one is the loudest.
                val firstVolume = volumeQueue.poll()
                var min = firstVolume ?: 0.0
                var max = min
                var sum = min
                while (volumeQueue.size > 0) {

                    val volume = volumeQueue.poll() ?: 0.0
                    sum += volume
                    if (volume > max) {
                        max = volume
                    }

                }
                // For samples 40, 50 and 60 dB, sum is 150 and size is 3, giving an average of 50.
                val average = sum / size
                // opts is null here, so the key text ends in "null"; loadVolumeEntity must get a
                // null opts to find this entry.
                saveVolumeEntity(data.pageId, JsonUtils.toJson(VolumeEntity(firstVolume, max, average, data.pageId)),
                    null, data.type)

            }

        }
    }

    fun startVolumeRecorder(
        first: Boolean = true,
        type: Int?,
        pageId: String?,
        recorderParam: MediaRecorder?
    ) {
        try {

            if (recorderParam != null) {
                //恢复recorder
                recorder = recorderParam
            }
            //拿到recorder
            if (first && type != null) {
                //首次进入
                if (!pageId.isNullOrEmpty()) {
                    // Drops any pending sample so the old session cannot add to the new one.
                    handler.removeCallbacks(sampleRunnable)
                    if (dataList.isNotEmpty()) {
                        //上传并清空之前的数据
                        uploadVolumeStats()
                        dataList.clear()
                    }
                    val volumeDataWrapper = VolumeDataWrapper()
                    volumeDataWrapper.type = type
                    volumeDataWrapper.pageId = pageId

                    val volumeQueue = PriorityQueue<Double>(100, { o1, o2 ->
                        compareAscending(o1, o2)
                    })
                    volumeDataWrapper.volumeQueue = volumeQueue
                    //记录列表
                    dataList.add(volumeDataWrapper)
                }
            }
            if (dataList.size > 0) {
                val volumeQueue = dataList[0].volumeQueue
                // Returning here skips postDelayed, which ends the sampling loop.
                val recorder = recorder ?: return//如果recorder是null,那么不执行
                //这个值应该一直大于0,否则就是异常的
                val value = abs(recorder.maxAmplitude).toDouble()
                // For an amplitude of 1000, this gives 20 * log10(1000) = 60 dB; amplitudes of 1
                // or less map to 0.
                val db =
                    when {
                        value > 1 -> {
                            20 * log10(value)
                        }
                        else -> {
                            0.0
                        }
                    }


                // The opening reading only starts the loop and is never stored; zero readings are
                // dropped too.
                if (!first && db > 0) {
                    //记录数值
                    volumeQueue?.add(db)
                }

                //1秒一次
                handler.postDelayed(sampleRunnable, sampleIntervalMs)
            }
        } catch (t: Throwable) {
            //日志
            Log.i("xxxx", "startVolumeRecorder error ${t.message}")
        }
    }

    private const val spFileName = "sp_volume_recorder"

    /**
     * The key is the hash of pageId, type and opts joined as text. For example, "p1", 2 and null
     * give the hash of "p12null". Returns null when nothing is stored.
     */
    fun loadVolumeEntity(
        pageId: String?,
        type: Int?,
        opts: String?
    ): VolumeEntity? {

        val json = SPHandle.getInstance(TaskDispatcher.getApplication(), spFileName).getString(
            ("$pageId$type$opts").hashCode().toString(), null
        ) ?: return null

        return JsonUtils.fromJson(json, VolumeEntity::class.java)

    }

    /**
     * Takes type last, unlike loadVolumeEntity, but builds the key in the same order.
     */
    fun saveVolumeEntity(
        pageId: String?,
        toJson: String,
        opts: String?,
        type: Int?
    ) {

        if (pageId == null) {
            return
        }

        SPHandle.getInstance(TaskDispatcher.getApplication(), spFileName)
            .putString(("$pageId$type$opts").hashCode().toString(), toJson)
    }

    /**
     * For each entry, logs the stored value and then removes it, using a key built from orderId,
     * fragmentIndex and path.
     */
    fun deleteUploadedRecords(uploadSuccessList: MutableList<AudioRecordEntity>) {
        val sp = SPHandle.getInstance(TaskDispatcher.getApplication(), spFileName)

        uploadSuccessList.forEach {
            Log.i(
                "xxxx,",
                "deleteRecordInfo spJson is," + sp.getValue((it.orderId + it.fragmentIndex + it.path).hashCode().toString())
            )
            sp.remove((it.orderId + it.fragmentIndex + it.path).hashCode().toString())
        }
    }

    /**
     * Never returns 0, so equal values come out in no fixed order. A null on either side counts as
     * smaller.
     */
    private fun compareAscending(o1: Double?, o2: Double?): Int {
        return when {
            o1 != null && o2 != null -> {
                if (o1 > o2) {
                    1
                } else {
                    -1
                }
            }
            else -> {
                -1
            }
        }
    }
}
