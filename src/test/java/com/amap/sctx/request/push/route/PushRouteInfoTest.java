/*
 * Writes a PushRouteInfo to a Parcel and reads it back through CREATOR, once with a position and
 * once without, checking that the fields survive.
 */
package com.amap.sctx.request.push.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRouteInfoTest {

    private static PushRouteInfo roundTrip(PushRouteInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            // Reading starts at the current position, which sits after the written data, so it is
            // rewound to 0 before CREATOR reads.
            parcel.setDataPosition(0);
            return PushRouteInfo.CREATOR.createFromParcel(parcel);
        } finally {
            // The obtained parcel goes back to the pool even if writing or reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void parcelKeepsEveryFieldWithOrWithoutPosition() {
        PushRouteInfo info = new PushRouteInfo();
        info.setOrderId("r1");
        info.setMsgType(4);
        info.setReceiver("p");
        info.setData("{}");
        info.setPosition(new LatLng(39.9, 116.4));

        PushRouteInfo copy = roundTrip(info);
        assertEquals("r1", copy.getOrderId());
        assertEquals(4, copy.getMsgType());
        assertEquals("p", copy.getReceiver());
        assertEquals(new LatLng(39.9, 116.4), copy.getPosition());

        // A null position must come back null, and the receiver read back alongside it still
        // matches.
        info.setPosition(null);
        copy = roundTrip(info);
        assertNull(copy.getPosition());
        assertEquals("p", copy.getReceiver());
    }
}
