/*
 * Checks that RouteQueryRequest sends the order ID and encoder version. It also checks that the
 * parsed reply is filled in from both the response and the request's own params.
 */
package com.amap.sctx.request.selectroute.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteQueryRequestTest {

    @Test
    public void queryByOrderIdGivesTheRouteUnderTheRequestedRouteId() throws Throwable {
        RouteQueryParams params = new RouteQueryParams();
        params.setOrderId("o1");
        params.setEncoderVersion("2");
        params.setRouteId("r1");
        RouteQueryRequest request = new RouteQueryRequest(RuntimeEnvironment.getApplication(), params);

        Map<String, String> sent = request.getParams();
        assertEquals("o1", sent.get("orderID"));
        assertEquals("2", sent.get("encoderVersion"));
        // pushDataNaviVersion is never set, so no value is sent for it.
        assertNull(sent.get("pushDataNaviVersion"));

        RouteQueryResult ok = (RouteQueryResult) request.parseResponse("{\"errcode\":10000,\"data\":"
                + "{\"requestId\":\"q1\",\"carType\":2,\"routeType\":1,\"routeData\":{\"a\":1}}}");
        // The reply holds no routeId; the one in data comes from the params given to the request.
        assertEquals("r1", ok.data.routeId);
        assertEquals("q1", ok.data.requestId);
        // The routeData object is kept as its JSON text.
        assertEquals("{\"a\":1}", ok.data.routeData);

        RouteQueryResult failed = (RouteQueryResult) request.parseResponse(
                "{\"errcode\":20001,\"errmsg\":\"no order\",\"data\":{\"requestId\":\"q1\"}}");
        assertEquals("no order", failed.errmsg);
        assertEquals("", failed.errdetail);
        // With errcode 20001, errmsg is read and errdetail comes back empty, but data is dropped.
        assertNull(failed.data);
    }
}
