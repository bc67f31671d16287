/*
 * Runs StyleDownloader against a local HTTP server that counts hits and waits 200 ms before each
 * answer. Query parameters decide the outcome: md5 must match the body's digest, and
 * supportVersion must not be above the app's versionName set through the shadow package manager.
 * Listener results go into a queue and are read one per requested URL.
 */
package com.cytavel.magiccube

import com.cytavel.magiccube.net.StyleDownloader
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.EncryptUtils
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StyleDownloaderTest {

    private val style = """{"type":"layout"}"""
    private val hits = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/s.json") { exchange ->
            hits.incrementAndGet()
            // The delay keeps the first download open while the second asks, and the test expects
            // both to share one request.
            Thread.sleep(200)
            val body = style.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}/s.json"

    @After
    fun stop() = server.stop(0)

    private fun appVersion(version: String) {
        val app = RuntimeEnvironment.getApplication()
        // versionName is changed before StyleManager.init runs with the app.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
        StyleManager.init(app)
    }

    private fun downloadAll(downloader: StyleDownloader, vararg urls: String): List<Any> {
        val results = LinkedBlockingQueue<Any>()
        urls.forEach {
            downloader.download(it, object : StyleDownloader.StyleDownloadListener {
                override fun onSuccess(url: String, styleStr: String) { results.add(styleStr) }
                override fun onError(url: String, code: Int) { results.add(code) }
            })
        }
        // Results are taken in arrival order, one per URL, waiting up to 5 s each; a missing
        // result fails with a null error.
        return urls.map { results.poll(5, TimeUnit.SECONDS)!! }
    }

    @Test
    fun md5AndVersionDecideAndConcurrentRequestsShareOneDownload() {
        appVersion("5.10.2")
        val md5 = EncryptUtils.md5(style.toByteArray())
        // The md5 is lower-cased in the URL; the two URLs differ only by x=1, yet the hit count
        // stays at 1.
        val ok = "$base?md5=${md5.lowercase()}&supportVersion=5.9"
        assertEquals(listOf(style, style), downloadAll(StyleDownloader(), ok, "$ok&x=1"))
        assertEquals(1, hits.get())

        // md5 00 does not match and is reported as DOWNLOAD_FAILED; 5.10.3, above 5.10.2, or no
        // supportVersion at all gives VERSION_NOT_SUPPORTED.
        assertEquals(listOf(DSLParser.ErrorCode.DOWNLOAD_FAILED), downloadAll(StyleDownloader(), "$base?md5=00&supportVersion=1.0"))
        assertEquals(listOf(DSLParser.ErrorCode.VERSION_NOT_SUPPORTED), downloadAll(StyleDownloader(), "$base?md5=$md5&supportVersion=5.10.3"))
        assertEquals(listOf(DSLParser.ErrorCode.VERSION_NOT_SUPPORTED), downloadAll(StyleDownloader(), "$base?md5=$md5"))
    }

    @Test
    fun versionsCompareBySegmentNumbers() {
        appVersion("5.10.2")
        val downloader = StyleDownloader()
        // Segments compare as numbers, so 10 beats 9 and 5.9.9 passes against 5.10.2. 5.10 with no
        // third segment also passes, while 6 is above 5.
        assertTrue(downloader.isVersionSupported("5.9.9"))
        assertTrue(downloader.isVersionSupported("5.10"))
        assertFalse(downloader.isVersionSupported("6"))
        assertFalse(downloader.isVersionSupported(null))
    }
}
