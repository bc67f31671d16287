/*
 * Checks the JSON strings PushMessageJson builds for a push message, a route selection reply and
 * an error. ApiRequest2.productId is a static field that the message builder reads, so the @After
 * method sets it back to null to keep it from leaking into other tests.
 */
package com.amap.sctx.request.push.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.request.ApiRequest2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageJsonTest {

    @After
    public void clearProduct() {
        ApiRequest2.productId = null;
    }

    @Test
    public void messageJsonIsValidWithAndWithoutTheDriversProduct() throws Exception {
        ExchangeMessage message = new ExchangeMessage();
        message.orderId = "o1";
        message.userType = 1;
        message.receiver = 2;
        message.data = "{\"k\":3}";

        // The data string is embedded as a nested object rather than quoted text, which is why
        // getJSONObject can read k from it.
        JSONObject plain = new JSONObject(PushMessageJson.buildMessageJson(message));
        assertEquals("o1", plain.getString("orderId"));
        assertEquals(3, plain.getJSONObject("data").getInt("k"));
        assertFalse(plain.has("cpProduct"));

        // With a product set, cpProduct appears for userType 1 but not once userType becomes 2.
        ApiRequest2.productId = "p9";
        assertEquals("p9", new JSONObject(PushMessageJson.buildMessageJson(message)).getString("cpProduct"));
        message.userType = 2;
        assertFalse(new JSONObject(PushMessageJson.buildMessageJson(message)).has("cpProduct"));
    }

    @Test
    public void routeJsonCarriesPassengerPositionOnlyWhenKnown() throws Exception {
        JSONObject reply = new JSONObject(PushMessageJson.buildRouteJson("r1", "c1", 1, 3007, "ok",
                new LatLng(39.9, 116.4), false));
        assertEquals("r1", reply.getJSONObject("data").getString("selectRouteId"));
        // Latitude and longitude are written as strings, not numbers.
        assertEquals("39.9", reply.getJSONObject("data").getString("passengerLat"));
        assertEquals("116.4", reply.getJSONObject("data").getString("passengerLng"));
        assertEquals("dt_selectpath", reply.getString("dataType"));

        // This call passes no position and true as the last argument, along with a different
        // number and message. The passenger fields are left out and dataType becomes 0_4 instead
        // of dt_selectpath.
        JSONObject restore = new JSONObject(PushMessageJson.buildRouteJson("r1", "c1", 1, 3015, "x", null, true));
        assertFalse(restore.getJSONObject("data").has("passengerLat"));
        assertEquals("0_4", restore.getString("dataType"));
        // Compared as one whole string, so the key order and the isreply value of 0 are fixed too.
        assertEquals("{\"data\":{\"errcode\":5,\"errdetail\":\"x\"},\"isreply\":0,\"cmdid\":\"c1\",\"dataType\":\"dt_alert\"}",
                PushMessageJson.buildErrorJson("c1", 5, "x"));
    }
}
