/*
 * Checks that RouteCalcRequest turns RouteParams into request parameters and parses route calc
 * replies. getParams is read twice around a change to the CarInfo. This shows the parameters are
 * built from the params at call time rather than fixed in the constructor.
 */
package com.amap.sctx.request.selectroute.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.CarInfo;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteCalcRequestTest {

    @Test
    public void paramsCarryPointsAsLngLatOrderIdAndVehicleType() throws Exception {
        RouteParams params = new RouteParams(new LatLng(39.9, 116.4), new LatLng(31.2, 121.5));
        params.setStartId("");
        params.setEndId("e1");
        params.setOrderId("o1");
        CarInfo car = new CarInfo();
        car.setVehicleType(1);
        car.setPowerType(1);
        params.setCarInfo(car);
        RouteCalcRequest request = new RouteCalcRequest(RuntimeEnvironment.getApplication(), params);

        Map<String, String> sent = request.getParams();
        // Points go out as longitude then latitude: LatLng(39.9, 116.4) becomes "116.4,39.9".
        assertEquals("116.4,39.9", sent.get("start"));
        assertEquals("121.5,31.2", sent.get("end"));
        // An empty startId is left out entirely rather than sent as an empty value.
        assertFalse(sent.containsKey("startID"));
        assertEquals("e1", sent.get("endID"));
        assertEquals("o1", sent.get("orderID"));
        // Vehicle type 1 with power type 1 is sent as type -1 inside the vehicle JSON; after the
        // change to vehicle type 0 it becomes 2.
        assertEquals(-1, new JSONObject(sent.get("vehicle")).getInt("type"));
        car.setVehicleType(0);
        assertEquals(2, new JSONObject(request.getParams().get("vehicle")).getInt("type"));
        assertEquals("v1/route/calc", request.getApiPath());
    }

    @Test
    public void responseKeepsDataOnlyForErrcode10000WithAnObject() throws Throwable {
        // Null start and end points are accepted, since only reply parsing is exercised here.
        RouteCalcRequest request = new RouteCalcRequest(RuntimeEnvironment.getApplication(),
                new RouteParams(null, null));

        RouteCalcResult ok = (RouteCalcResult) request.parseResponse(
                "{\"errcode\":10000,\"errmsg\":\"OK\",\"data\":{\"routeId\":\"r1\",\"endPoint\":\"121.5,31.2\"}}");
        assertEquals("r1", ok.data.routeId);
        // endPoint is parsed back as longitude,latitude, so "121.5,31.2" gives LatLng(31.2,
        // 121.5).
        assertEquals(new LatLng(31.2, 121.5), ok.data.endPoint);

        RouteCalcResult failed = (RouteCalcResult) request.parseResponse(
                "{\"errcode\":30001,\"errmsg\":\"bad\",\"errdetail\":\"no route\",\"data\":{\"routeId\":\"r1\"}}");
        assertEquals(30001, failed.errcode);
        assertEquals("no route", failed.errdetail);
        // An errcode other than 10000 drops data even when the reply carries some.
        assertNull(failed.data);
        // With errcode 10000 but data given as a string instead of an object, data is still null.
        assertNull(((RouteCalcResult) request.parseResponse("{\"errcode\":10000,\"data\":\"r1\"}")).data);
        // An empty reply gives errcode -1.
        assertEquals(-1, ((RouteCalcResult) request.parseResponse("{}")).errcode);
    }
}
