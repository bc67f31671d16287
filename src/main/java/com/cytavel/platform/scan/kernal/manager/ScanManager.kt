package com.cytavel.platform.scan.kernal.manager

import com.cytavel.platform.scan.kernal.custom.ScanCustomViewProvider
import java.util.concurrent.ConcurrentHashMap

/** One scan started by a business, under the id the scan page gets as "scan_id_k". */
class ScanTask(val scanId: String, val customViewProvider: ScanCustomViewProvider? = null)

/** The scans in progress, looked up by the scan page and dropped when it closes. */
object ScanManager {
    private val tasks = ConcurrentHashMap<String, ScanTask>()

    @JvmStatic
    fun addTask(task: ScanTask) {
        tasks[task.scanId] = task
    }

    @JvmStatic
    fun getTask(scanId: String?): ScanTask? = scanId?.let { tasks[it] }

    @JvmStatic
    fun removeTask(scanId: String?) {
        scanId?.let { tasks.remove(it) }
    }
}
