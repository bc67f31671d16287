/*
 * Runs the behaviour tracking pipeline against a local HTTP server that stands in for the upload
 * endpoint. setUp points HiUBT at the server's /metrics URL with fixed basic info, then prepares
 * the recorder and empties the event table. Each test then records events and checks the stored
 * log lines or the posted bodies. The server's reply status is chosen per test through a shared
 * field. The tests cover retry after a refused upload, the line format and level of each record
 * method, immediate posting without storage, batch posting once 21 logs are stored, and disabled
 * tracking.
 */
package com.cytavel.hiubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cytavel.hiubt.event.ClickButtonEvent;
import com.cytavel.hiubt.event.PageViewEvent;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.sun.net.httpserver.HttpServer;
import com.talrelia.ckubt.UBTEventRecorder;
import com.talrelia.ckubt.UBTNoCipherManager;
import com.talrelia.ckubt.UBTPostScheduler;
import com.talrelia.ckubt.UBTRecordHelper;
import com.talrelia.ckubt.UbtLogChunk;
import com.talrelia.ckubt.UbtLogStorage;
import com.talrelia.ckubt.database.UBTEventTable;
import com.talrelia.ckubt.event.UBTEvent;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HiUBTUploadTest {
    /**
     * The server's handler thread appends to this list while the test thread reads it, so it uses
     * a copy-on-write list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * volatile so that the handler thread sees each status the test thread sets before an upload.
     */
    private volatile int status;
    private HttpServer server;
    private UbtLogStorage storage;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds any free loopback port, and the real port is read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metrics", exchange -> {
            // Reads the status before handling the body, so the request is answered with the
            // status set at the time it arrived.
            int code = status;
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        final Application app = RuntimeEnvironment.getApplication();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
        HiUBT.init(new IHiUBTConfiguration() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public String getServerUrl() {
                return url;
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public BasicInfoProvider getBasicInfoProvider() {
                // The overridden values are checked later in the posted log: ssid, userGuid,
                // cityCode, and the channel id under "$utm_source".
                return new BaseBasicInfoProvider(app) {
                    public String getSsid() { return "ssid-1"; }
                    public String getUserGuid() { return "user-1"; }
                    public String getAdCode() { return ""; }
                    public String getLatitude() { return ""; }
                    public String getLongtitude() { return ""; }
                    public String getCityCode() { return "021"; }
                    public String getCityName() { return ""; }
                    public String getAppName() { return ""; }
                    public String getChannelId() { return "store"; }
                    public String getOaid() { return ""; }
                    public String getFingerPrintHash() { return ""; }
                };
            }
        });
        UBTNoCipherManager.getInstance().init(app);
        UBTEventRecorder.getInstance().beforeRecordInit();
        // Empties the stored events, so every test starts with a log count of 0.
        Delete.table(UBTEventTable.class);
        storage = UBTEventRecorder.getInstance().getLogStorage();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds. The final assert fails the test if the
     * condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void trackedEventIsStoredPostedAndRemovedOnlyAfterTheServerAccepted() throws Exception {
        HiUBT.getInstance().track(new ClickButtonEvent("platform", "home", "buy").putBusinessInfo("orderId", "42"));
        // Tracking stores synchronously, so the count is 1 straight after track returns.
        assertEquals(1, storage.totalUbtLogCount());

        // The first upload is refused with 500, which must leave the log in storage.
        status = 500;
        UBTPostScheduler.getInstance().doPost();
        await(() -> bodies.size() == 1);
        status = 200;
        // doPost is skipped while the refused upload is still running
        await(() -> {
            // Calls doPost on every poll until the store is empty, because calls made while the
            // refused upload is still running do nothing.
            UBTPostScheduler.getInstance().doPost();
            return storage.totalUbtLogCount() == 0;
        });

        // Exactly two requests: the refused one and the accepted one. The accepted upload removed
        // the log, which ended the polling.
        assertEquals(2, bodies.size());
        // the refused log was kept and sent again
        assertEquals(bodies.get(0), bodies.get(1));
        // The body is a JSON array of log strings, one per stored log.
        JSONArray logs = new JSONArray(bodies.get(1));
        assertEquals(1, logs.length());
        String log = logs.getString(0);
        // A line is level, a timestamp with milliseconds, the number 3 for info, and then a JSON
        // object.
        assertTrue(log, log.matches("info,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3},3,\\{.*"));
        // The event's first argument becomes "message", its type gives "metric", business info and
        // basic info fields are merged in, and the channel id appears as "$utm_source".
        for (String part : new String[]{"\"metric\":\"click_button\"", "\"message\":\"platform\"", "\"buttonName\":\"buy\"",
                "\"orderId\":\"42\"", "\"ssid\":\"ssid-1\"", "\"userGuid\":\"user-1\"", "\"$utm_source\":\"store\"", "\"cityCode\":\"021\""}) {
            assertTrue(part, log.contains(part));
        }
    }

    @Test
    public void recordMethodsStoreEachKindUnderItsLevelAndPostImmediateEventsWithoutStoring() throws Exception {
        // An exception is stored at the error level with 2 in the line's third field. Its class
        // name becomes the metric, its message the message, and its stack trace text is included
        // with an escaped newline and tab.
        UBTRecordHelper.recordException(new IllegalStateException("boom"), "step", "pay");
        UBTRecordHelper.recordDebug("cache_miss", "cache", "key", "k1");
        UBTRecordHelper.recordEvent("open", "home", "from", "push");

        // Reads up to 10 of the latest stored logs of one level.
        UbtLogChunk errors = storage.getLatestUbtLogs("error", 10);
        assertEquals(1, errors.getLogCounts());
        String error = new JSONArray(errors.getLogText()).getString(0);
        assertTrue(error, error.startsWith("error,") && error.contains(",2,{") && error.contains("\"metric\":\"java.lang.IllegalStateException\"")
                && error.contains("\"message\":\"boom\"") && error.contains("\"step\":\"pay\"") && error.contains("IllegalStateException: boom\\n\\tat "));
        String debug = new JSONArray(storage.getLatestUbtLogs("debug", 10).getLogText()).getString(0);
        assertTrue(debug, debug.startsWith("debug,") && debug.contains(",2,{") && debug.contains("\"metric\":\"cache_miss\"") && debug.contains("\"key\":\"k1\""));
        String info = new JSONArray(storage.getLatestUbtLogs("info", 10).getLogText()).getString(0);
        assertTrue(info, info.startsWith("info,") && info.contains(",3,{") && info.contains("\"from\":\"push\""));

        status = 200;
        // recordEventImmediately posts the event without adding it to storage, so the count stays
        // at the 3 logs above.
        UBTRecordHelper.recordEventImmediately(new UBTEvent("paid", "order"), "orderId", "7");
        await(() -> bodies.size() == 1);
        assertEquals(3, storage.totalUbtLogCount());
        // The body is a JSON array of strings, so quotes inside the log appear escaped as
        // backslash-quote. The checks in the first test parse the array first and so see them
        // unescaped.
        assertTrue(bodies.get(0), bodies.get(0).contains("\\\"metric\\\":\\\"paid\\\"") && bodies.get(0).contains("\\\"orderId\\\":\\\"7\\\""));
    }

    @Test
    public void theTwentyFirstStoredLogPostsTheBatchAndDisabledTrackingStoresNothing() throws Exception {
        // While tracking is disabled, track stores nothing.
        HiUBT.getInstance().setEnabled(false);
        HiUBT.getInstance().track(new PageViewEvent("platform", "home"));
        HiUBT.getInstance().setEnabled(true);
        assertEquals(0, storage.totalUbtLogCount());

        status = 200;
        for (int i = 0; i < 21; i++) {
            HiUBT.getInstance().track(new PageViewEvent("platform", "home"));
        }
        // doPost is never called here, so storing the logs alone starts the upload.
        await(() -> storage.totalUbtLogCount() == 0);
        assertEquals(1, bodies.size());
        // All 21 logs travel in one request.
        assertEquals(21, new JSONArray(bodies.get(0)).length());
    }
}
