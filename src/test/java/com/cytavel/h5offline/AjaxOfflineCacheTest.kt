/*
 * Checks HybridHitchService's ajax bridge. A page's JsCallProto carries cache_key, xhrId, url,
 * method, body and headers. The answer comes back as a loadUrl of a javascript callback whose
 * argument is URL-encoded JSON. A local HttpServer gives the live answer. A second request under
 * the same cache_key, sent to a host that never resolves, must return the cached response text
 * with its own xhrId. Each test creates the TaskDispatcher before the service is bound.
 */
package com.cytavel.h5offline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.cytavel.h5offline.prerequest.HybridHitchService
import com.cytavel.startup.TaskDispatcher
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class AjaxOfflineCacheTest {

    /**
     * Records each loadUrl, which is the only way the service answers the page.
     */
    private class Page : IWebView {
        val loaded = mutableListOf<String>()
        override fun evaluateJavascript(script: String) {}
        override fun setResult(resultCode: Int, data: Intent?) {}
        override fun loadUrl(url: String) { loaded.add(url) }
        override val url: String? = "https://m.company.example/order"
    }

    /**
     * Both tests send cache_key "order-list", so the cache is looked up by key and not by URL.
     */
    private fun call(xhrId: String, url: String, method: String = "POST") = JsCallProto().apply {
        model = JSONObject().put("cache_key", "order-list").put("xhrId", xhrId).put("url", url).put("method", method)
            .put("body", "{}").put("headers", "{}").toString()
    }

    /** The page's callback argument: window.hb_hitch_ajax_callback(<url-encoded json>). */
    private fun answer(page: Page, count: Int): JSONObject {
        // The answer comes from a background request. Each round runs main-looper work until the
        // count-th script arrives or 5 s pass.
        val end = System.currentTimeMillis() + 5000
        while (page.loaded.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val script = page.loaded[count - 1]
        // Strips the callback wrapper and URL-decodes what is left to get the JSON argument.
        return JSONObject(URLDecoder.decode(script.substringAfter("callback(").substringBeforeLast(");"), "UTF-8"))
    }

    @Test
    fun anAnsweredAjaxIsCachedAndServedWhenTheHostCannotBeReached() {
        TaskDispatcher.create(RuntimeEnvironment.getApplication(), false)
        // The failed lookup is cached by the JVM, so the offline call below fails at once, inside the cache's 1 s.
        runCatching { InetAddress.getAllByName("orders.invalid") }
        // Port 0 picks a free port, which is read back from server.address.
        val server = serveList("{\"orders\":[1]}")
        try {
            val page = Page()
            val service = HybridHitchService()
            service.bind(Robolectric.buildActivity(Activity::class.java).get(), page)

            service.ajaxRequestFromLocal(call("1", "http://127.0.0.1:${server.address.port}/list"))
            val live = answer(page, 1)
            assertEquals("200", live.getString("statusCode"))
            assertEquals("{\"orders\":[1]}", live.getString("responseText"))

            // A .invalid name never resolves, so this request fails and is answered from the entry
            // cached by xhrId 1.
            service.ajaxRequestFromLocal(call("2", "http://orders.invalid/list"))
            val cached = answer(page, 2)
            assertEquals("2", cached.getString("xhrId"))
            // The response text matches the live call, while xhrId is this request's own.
            assertEquals("{\"orders\":[1]}", cached.getString("responseText"))
        } finally {
            // Stopped with no delay, even when an assertion failed.
            server.stop(0)
        }
    }

    @Test
    fun aGetAjaxIsAnsweredToo() {
        TaskDispatcher.create(RuntimeEnvironment.getApplication(), false)
        val server = serveList("{\"orders\":[2]}")
        try {
            val page = Page()
            val service = HybridHitchService()
            service.bind(Robolectric.buildActivity(Activity::class.java).get(), page)

            // GET takes the same path and gets the same reply shape as POST.
            service.ajaxRequestFromLocal(call("3", "http://127.0.0.1:${server.address.port}/list", "GET"))
            val live = answer(page, 1)
            assertEquals("3", live.getString("xhrId"))
            assertEquals("{\"orders\":[2]}", live.getString("responseText"))
        } finally {
            server.stop(0)
        }
    }

    private fun serveList(json: String): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/list") { ex ->
            val body = json.toByteArray()
            // The content length is the byte count of the body, not its character count.
            ex.sendResponseHeaders(200, body.size.toLong())
            // use closes the response body, which ends the exchange.
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        return server
    }
}
