/*
 * Tests HelloRouter on the com.sankuai.waimai.router classes. An extra URI annotation init is
 * registered with ServiceLoader before HelloRouter.init, so its route joins the generated routing
 * table. Each test builds a request, starts it, and reads the result code given to a listener: 200
 * on success, the interceptor's code, or 404. It also checks whether an activity was started.
 */
package com.cytavel.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cytavel.router.listener.OnCompleteListener;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.sankuai.waimai.router.generated.UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7;
import com.sankuai.waimai.router.service.ServiceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelloRouterTest {
    /** A route behind an interceptor that stops every request with -100. */
    public static class BlockedRoute implements IUriAnnotationInit {
        @Override
        public void init(UriAnnotationHandler handler) {
            // The lambda is the route's interceptor: it completes at once with -100, so the
            // request never reaches the target.
            handler.register("", "", "/test/blocked", "com.example.Blocked", false,
                    (request, callback) -> callback.onComplete(-100));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array so the anonymous listener can write the result; 0 means no callback has
     * run yet.
     */
    private final int[] code = {0};
    private final OnCompleteListener listener = new OnCompleteListener() {
        @Override
        public void onSuccess(HelloUriRequest request) {
            code[0] = 200;
        }

        @Override
        public void onError(HelloUriRequest request, int resultCode) {
            code[0] = resultCode;
        }
    };

    @Before
    public void setUp() {
        // Registered before init, so the route table built by init includes BlockedRoute.
        ServiceLoader.put(IUriAnnotationInit.class, "test", BlockedRoute.class, false);
        HelloRouter.init();
    }

    @Test
    public void serviceInitRegistrationIsFoundThroughServiceLoaderInit() {
        // The generated init is looked up by its full class name as the key.
        assertTrue(HelloRouter.getService(IUriAnnotationInit.class,
                "com.sankuai.waimai.router.generated.UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7")
                instanceof UriAnnotationInit_555b00023a4f7061dd86a9cbfa4d25f7);
    }

    @Test
    public void tablePathStartsItsActivityWithTheExtras() {
        HelloRouter.build(app, "/zhima/apso/cancel?x=1").onComplete(listener).putExtra("certStatus", 2).start();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cytavel.allpay.sign.activity.AlipayZhiMaSignReturnActivity", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("certStatus", 0));
        assertEquals("cytavel://cytavel.com/zhima/apso/cancel?x=1", started.getDataString());
        assertEquals(200, code[0]);
    }

    @Test
    public void interceptorThatStopsGivesItsCode() {
        HelloRouter.build(app, "cytavel://cytavel.com/test/blocked").onComplete(listener).start();
        assertEquals(-100, code[0]);
        // The interceptor stopped the request, so no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownUriIsNotFound() {
        HelloRouter.build(app, "/no/such/page").onComplete(listener).start();
        assertEquals(404, code[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
