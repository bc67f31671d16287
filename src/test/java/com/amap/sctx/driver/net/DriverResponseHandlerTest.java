/*
 * Sends DriverResponseHandler messages whose Bundle carries a request result under "p_result", and
 * records what the handler does to an anonymous DriverController and its DriverParams. The
 * overridden notifyStatus, scheduleTask and notifyRouteChanged each append a line to one list, so
 * the order of calls is compared as a whole, while push messages go to a second list. The message
 * codes cover track upload (3003), waypoints (1100), AOS user info (3005), route query (3001), a
 * location result (3000) and the passenger's route choice (1101). Tests set params fields first
 * and then assert on the fields and on the two lists.
 */
package com.amap.sctx.driver.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.driver.DriverController;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.selectroute.query.RouteData;
import com.amap.sctx.request.selectroute.query.RouteQueryResult;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.waypoints.query.WaypointsQueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverResponseHandlerTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    private final DriverController controller = new DriverController(RuntimeEnvironment.getApplication(),
            null, null, null) {
        @Override
        public void notifyStatus(int code, String detail) {
            calls.add("status " + code);
        }

        @Override
        public void scheduleTask(int what, long delayMillis) {
            calls.add("task " + what + " " + delayMillis);
        }

        @Override
        public void notifyRouteChanged(int reason) {
            calls.add("changed " + reason);
        }

        @Override
        public void sendPushMessage(String message) {
            pushes.add(message);
        }
    };
    /**
     * The same params object the controller holds, so fields set here are what the handler reads.
     */
    private final DriverParams params = controller.getDriverParams();
    private final DriverResponseHandler handler = new DriverResponseHandler(controller);

    @After
    public void stop() {
        handler.stopThread();
    }

    /**
     * Idling the handler's own looper after sending makes the message fully handled before the
     * next line runs; a null result is wrapped as is.
     */
    private void deliver(int what, Parcelable result) {
        Message message = Message.obtain();
        message.what = what;
        Bundle data = new Bundle();
        data.putParcelable("p_result", result);
        message.setData(data);
        handler.getHandler().sendMessage(message);
        shadowOf(handler.getHandler().getLooper()).idle();
    }

    @Test
    public void tenFailedUploadsSlowTheUploadDownUntilOneSucceeds() {
        // Nine failures raise the count to 9 but keep the 10000 ms interval; the tenth switches to
        // 60000 ms, resets the count and reports status 1000. A success with code 0 restores 10000
        // ms.
        for (int i = 0; i < 9; i++) {
            deliver(3003, new TrackUploadResult(1, "busy"));
        }
        assertEquals(9, params.uploadFailCount);
        assertEquals(10000, params.uploadInterval);
        deliver(3003, new TrackUploadResult(1, "busy"));
        assertEquals(60000, params.uploadInterval);
        assertEquals(0, params.uploadFailCount);
        assertEquals("status 1000", calls.get(calls.size() - 1));

        deliver(3003, new TrackUploadResult(0, "ok"));
        assertEquals(10000, params.uploadInterval);
        assertEquals("status 0", calls.get(calls.size() - 1));
    }

    @Test
    public void newerWaypointsAndEndPointReplaceTheOrdersOnce() {
        params.orderState = 3;
        params.endPoi = new Poi("end", new LatLng(30.0, 120.0), "e");
        // The waypoint "116.1,39.1" is read as longitude then latitude, giving LatLng(39.1,
        // 116.1), and the last route point "121.0,31.0" becomes the end point (31.0, 121.0).
        WaypointsQueryResult result = new WaypointsQueryResult("116.1,39.1", "5", "116.0,39.0;121.0,31.0", "5");

        deliver(1100, result);
        assertEquals(Collections.singletonList(new LatLng(39.1, 116.1)),
                controller.getWaypointManager().getWaypoints());
        assertEquals(new LatLng(31.0, 121.0), params.endPoi.getCoordinate());
        assertEquals(List.of("changed 1", "status 1004", "status 1005", "changed 3", "task 106 0"), calls);

        calls.clear();
        // The same result delivered again makes no calls, so the orders are replaced only once.
        deliver(1100, result);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void failedAosUserInfoQueryIsRetriedThreeTimes() {
        // Four failures produce only three retries, each scheduled as task 108 after 5000 ms, and
        // the flag is set once retries run out.
        for (int i = 0; i < 4; i++) {
            deliver(3005, new AosUserInfoResult(500, null));
        }
        assertEquals(Collections.nCopies(3, "task 108 5000"), calls);
        assertTrue(params.aosUserInfoQueried);

        // The flag is cleared to see that a success (code 10000) sets it again and resets the
        // retry count.
        params.aosUserInfoQueried = false;
        deliver(3005, new AosUserInfoResult(10000, "adiu1"));
        assertEquals(0, params.aosUserInfoRetryCount);
        assertTrue(params.aosUserInfoQueried);
    }

    @Test
    public void failedRouteQueryLeavesRestoreOpenWhileWaypointsEndIt() throws Exception {
        RouteQueryResult failed = new RouteQueryResult();
        failed.errcode = 20001;
        // A failed query still schedules task 106 at once but leaves restore unhandled.
        deliver(3001, failed);
        assertEquals(List.of("task 106 0"), calls);
        assertFalse(params.routeRestoreHandled);

        calls.clear();
        // With restore allowed and both an end point and waypoints in the order, the found route
        // is answered by a push.
        params.routeRestoreAllowed = true;
        params.endPoi = new Poi("end", new LatLng(31.0, 121.0), "e");
        controller.getWaypointManager().setWaypoints(List.of(new LatLng(30.5, 120.5)));
        RouteQueryResult found = new RouteQueryResult();
        found.errcode = 10000;
        found.data = new RouteData();
        found.data.routeId = "r1";
        found.data.requestId = "q1";
        found.data.carType = 2;
        found.data.routeType = 1;
        found.data.routeData = "{\"a\":1}";
        deliver(3001, found);
        assertEquals(List.of("status 3015", "task 106 0"), calls);
        JSONObject push = new JSONObject(pushes.get(0));
        assertEquals("r1", push.getJSONObject("data").getString("selectRouteId"));
        assertEquals(3015, push.getJSONObject("data").getInt("errcode"));
        // The reply carries the route's requestId as cmdid and its routeId as selectRouteId.
        assertEquals("q1", push.getString("cmdid"));
        assertEquals(1, push.getInt("isreply"));
        assertEquals("0_4", push.getString("dataType"));
    }

    @Test
    public void aRestoredRouteWithAnEndPointIsHandledWhenTheOrderHasNoEnd() {
        params.routeRestoreAllowed = true;
        RouteQueryResult found = new RouteQueryResult();
        found.errcode = 10000;
        found.data = new RouteData();
        found.data.routeId = "r1";
        found.data.carType = 2;
        found.data.routeType = 1;
        found.data.routeData = "{\"a\":1}";
        // The order has no end point here, so the route's own end point is what lets restore be
        // marked handled, without a push or status.
        found.data.endPoint = new LatLng(31.0, 121.0);
        deliver(3001, found);
        assertEquals(List.of("task 106 0"), calls);
        assertTrue(params.routeRestoreHandled);
    }

    @Test
    public void aWrappedLocationResultWithoutPayloadStillSchedulesTheNextQuery() {
        // Even with no payload, a location result in order state 1 schedules task 101 after 10000
        // ms.
        params.orderState = 1;
        deliver(3000, null);
        assertEquals(List.of("task 101 10000"), calls);
    }

    @Test
    public void passengersRouteChoiceIsAnsweredOnlyOnTheTrip() throws Exception {
        PushRouteInfo choice = new PushRouteInfo();
        choice.setOrderId("77");
        // In order state 1 the choice is ignored; in state 3 it is answered with status 3008,
        // echoing the orderId as selectRouteId.
        params.orderState = 1;
        deliver(1101, choice);
        assertTrue(calls.isEmpty());

        params.orderState = 3;
        deliver(1101, choice);
        assertEquals(List.of("status 3008"), calls);
        JSONObject reply = new JSONObject(pushes.get(0));
        assertEquals("77", reply.getJSONObject("data").getString("selectRouteId"));
        assertEquals(3008, reply.getJSONObject("data").getInt("errcode"));
        assertEquals("dt_selectpath", reply.getString("dataType"));
    }

    @Test
    public void aRouteChoiceWithoutRouteInfoIsAnsweredAsFailed() throws Exception {
        params.orderState = 3;
        // A null route choice in state 3 still gets a 3008 reply.
        deliver(1101, null);
        assertEquals(List.of("status 3008"), calls);
        assertEquals(3008, new JSONObject(pushes.get(0)).getJSONObject("data").getInt("errcode"));
    }
}
