/*
 * Checks how an exchange request is set up from its message and how its reply is read. The first
 * test builds three requests: one for a message to the server, one with receiver 2, and one with
 * no message. It checks auth, cipher and body on each. The second test feeds reply JSON to
 * parseResponse and reads the error code and detail.
 */
package com.amap.sctx.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.sctx.request.push.exchange.ExchangeMessage;
import com.amap.sctx.request.push.exchange.ExchangeParams;
import com.amap.sctx.request.push.exchange.ExchangeRequest;
import com.amap.sctx.request.push.exchange.ExchangeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void messagesGoEncryptedAndOnlyThoseToTheServerNeedAuth() throws Throwable {
        ExchangeMessage toServer = new ExchangeMessage();
        toServer.orderId = "o1";
        toServer.data = "{}";
        ApiRequest2 request = new ExchangeRequest(app, new ExchangeParams(toServer));
        // A message with only orderId and data set keeps its default receiver, and that is enough
        // here for needsAuth to be true.
        assertTrue(request.needsAuth);
        assertTrue(request.useCipher);
        assertEquals("1", request.getParams().get("cipher"));
        assertNotNull(request.getEntityBytes());

        ExchangeMessage toPassenger = new ExchangeMessage();
        toPassenger.receiver = 2;
        // Setting receiver to 2 alone turns needsAuth off.
        assertFalse(new ExchangeRequest(app, new ExchangeParams(toPassenger)).needsAuth);

        // With a null message there is no body, so getEntityBytes gives null.
        ApiRequest2 empty = new ExchangeRequest(app, new ExchangeParams(null));
        assertFalse(empty.needsAuth);
        assertNull(empty.getEntityBytes());
    }

    @Test
    public void responseGivesErrcodeOrMinusOne() throws Throwable {
        ApiRequest2 request = new ExchangeRequest(app, new ExchangeParams(null));
        ExchangeResult ok = (ExchangeResult) request.parseResponse("{\"errcode\":10000,\"errmsg\":\"OK\"}");
        assertEquals(10000, ok.errcode);
        // errdetail is absent from this reply and comes back as an empty string, not null.
        assertEquals("", ok.errdetail);
        // A reply with no errcode field yields -1.
        assertEquals(-1, ((ExchangeResult) request.parseResponse("{\"status\":1}")).errcode);
    }
}
