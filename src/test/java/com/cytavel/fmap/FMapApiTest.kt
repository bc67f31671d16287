/*
 * Checks both directions of the Flutter map bridge. HBMapApiHandler.handler turns an fk_* method
 * name and its JSON string into a call on one of the IHBMapApiInterfaces sub-APIs. HBFMapListener
 * forwards map events to an IHBFMapSendActionToFlutter along with its channel id. A dynamic proxy
 * records every sub-API call by name with its payload, so one test reads the dispatch order and
 * the parsed or fallback arguments, and the other reads the events sent.
 */
package com.cytavel.fmap

import com.cytavel.fmap.protocol.map.HBMap
import com.cytavel.fmap.protocol.map.api.HBMapApiHandler
import com.cytavel.fmap.protocol.map.api.IHBMapApiInterfaces
import com.cytavel.fmap.protocol.map.beans.location.HBFMapReGeoCodeBean
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean
import com.cytavel.fmap.protocol.map.common.bean.HBLatLng
import com.cytavel.fmap.protocol.map.listener.HBFMapListener
import com.cytavel.fmap.protocol.map.listener.HBTouchAction
import com.cytavel.fmap.protocol.map.listener.IHBFMapSendActionToFlutter
import com.cytavel.fmap.protocol.map.result.IHBMapApiCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Flutter map commands reach the engine's API by their fk_* names; map events go back tagged with the channel. */
@RunWith(RobolectricTestRunner::class)
class FMapApiTest {

    /**
     * Each entry is the called method's name plus its payload, or null when the call had none.
     */
    private val calls = ArrayList<Pair<String, Any?>>()
    /**
     * Set only for the async call, which is dispatched off the test thread.
     */
    private var latch: CountDownLatch? = null

    /**
     * Each getter returns a fresh recording proxy of its own return type, so whichever sub-API the
     * handler asks for writes into calls.
     */
    private val apis = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHBMapApiInterfaces::class.java)) { _, getter, _ ->
        val type = getter.returnType
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            // context, map, method, [payload], callback
            calls.add(m.name to (if (args.size == 5) args[3] else null))
            latch?.countDown()
            // Every recorded method returns null.
            null
        }
    } as IHBMapApiInterfaces

    /**
     * HBMap wraps a bare Any() because the recording proxies ignore the map argument.
     */
    private fun send(method: String, params: String, async: Boolean = false) =
        HBMapApiHandler.handler(RuntimeEnvironment.getApplication(), HBMap(Any()), method, params, apis,
            object : IHBMapApiCallback {}, async)

    @Test
    fun commandsAreDispatchedByMethodName() {
        // A JSON array parses into a list of MopedMapMarkBean, two here.
        send("fk_marker_draw", """[{"id":"a"},{"id":"b"}]""")
        send("fk_marker_draw", """{"id":"a"}""")
        send("fk_marker_get_by_id", "not json")
        send("fk_regeo_location_info", """{"lat":30.5,"lng":120.1,"x":1}""")
        // Malformed JSON still dispatches, with a null bean.
        send("fk_update_marker_by_tag", "{")
        // An unknown name calls nothing, so six sends give five calls.
        send("fk_unknown", "{}")

        assertEquals(listOf("drawMark", "drawMark", "getMarkerById", "getLocationInfo", "updateMarkerByTag"), calls.map { it.first })
        assertEquals(2, (calls[0].second as List<*>).size)
        assertTrue((calls[0].second as List<*>)[0] is MopedMapMarkBean)
        // a single object or bad JSON: an empty list, "" for an id, null for a bean
        assertEquals(emptyList<Any>(), calls[1].second)
        assertEquals("", calls[2].second)
        // The extra key "x" is ignored, and lng keeps the value sent.
        assertEquals(120.1, (calls[3].second as HBFMapReGeoCodeBean).lng, 0.0)
        assertNull(calls[4].second)

        latch = CountDownLatch(1)
        send("fk_map_zoom_in", "", async = true)
        // With async true the call runs on another thread, so the latch waits up to 5 s for it.
        assertTrue(latch!!.await(5, TimeUnit.SECONDS))
        assertEquals("zoomIn", calls.last().first)
    }

    @Test
    fun mapEventsCarryTheChannel() {
        val sent = ArrayList<Triple<Double, String, Any?>>()
        // 7.0 is the channel id that every event must carry.
        val listener = HBFMapListener(null, 7.0, object : IHBFMapSendActionToFlutter {
            override fun doAction(channelId: Double, action: String, params: Any?) {
                sent.add(Triple(channelId, action, params))
            }
        })
        val target = HBLatLng(30.0, 120.0)
        listener.onCameraChangeFinish(target, 16f)
        listener.onMyLocationChange(30.1, 120.1)
        listener.onTouch(HBTouchAction.UP)
        assertTrue(listener.onMarkerClick(MopedMapMarkBean()))

        assertEquals(listOf("onCameraChangeFinish", "OnMyLocationChange", "onMapTouch", "onMarkerClick"), sent.map { it.second })
        assertTrue(sent.all { it.first == 7.0 })
        // The camera event's map includes eventType 0, and touch UP is sent as action 1.
        assertEquals(mapOf("target" to target, "zoom" to 16f, "eventType" to 0), sent[0].third)
        assertEquals(mapOf("action" to 1), sent[2].third)
    }
}
