/*
 * Writes log lines through HelloLogCore's handler thread and checks three things: the timed line
 * format, the move to another file once one passes 5 MiB, and the pruning and index of the log
 * directory. Robolectric idles the handler's looper so each write finishes before its file is
 * read.
 */
package com.cytavel.logger.fetcher

import com.cytavel.configcenterclient.ConfigCenterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class HelloLogCoreTest {

    private val core = HelloLogCore.instance

    private fun write(tag: String, msg: String): File {
        core.enqueueLog(tag, msg)
        // enqueueLog only posts the write, and idling the handler's looper runs it.
        shadowOf(core.handler!!.looper).idle()
        return core.getLogFile(tag)
    }

    @Test
    fun writesTimedLinesRollsPastFiveMiBAndDropsWeekOldFiles() {
        val app = RuntimeEnvironment.getApplication()
        ConfigCenterManager.init(app)
        core.init(app)

        val first = write("trip", "hello")
        assertTrue(first.readText(), Regex("\\d{4}-\\d{2}-\\d{2}/\\d{2}:\\d{2}:\\d{2} -> hello\n").matches(first.readText()))

        // One byte past 5 MiB, so the next write for the same tag has to go to another file.
        RandomAccessFile(first, "rw").use { it.setLength(5L * 1024 * 1024 + 1) }
        Thread.sleep(2)
        val second = write("trip", "after")
        assertNotEquals(first, second)
        assertTrue(second.readText().endsWith(" -> after\n"))

        val dir = File(core.logDir!!)
        // Last modified eight days ago, past the week limit, so updateIndexManifest deletes it.
        val old = File(dir, "old.1").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000) }
        core.updateIndexManifest(dir)
        assertFalse(old.exists())
        // Each manifest line starts with a file name followed by " |" and ends with size:<length>.
        val manifest = File(dir, "index.manifest").readLines()
        assertEquals(listOf(first.name, second.name).sorted(), manifest.map { it.substringBefore(" |") }.sorted())
        assertTrue(manifest.any { it.startsWith(second.name) && it.endsWith("size:${second.length()}") })
    }
}
