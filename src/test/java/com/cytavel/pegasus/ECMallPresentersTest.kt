/*
 * Tests the two mall presenters against the gateway served by GatewayStandIn. Each test writes the
 * response data for a call name into standIn.state, lets the presenter fetch it, and records every
 * view callback as one string in seen. setUp points the gateway url property at the server before
 * it initialises FetchManager, and tearDown stops the server after each test. Each presenter call
 * goes through await, which idles the main looper until a callback lands.
 */
package com.cytavel.pegasus

import android.os.Looper
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo
import com.cytavel.pegasus.ecommerce.presenter.ECSpecialPresenterImpl
import com.cytavel.pegasus.ecommerce.presenter.ECTabHeaderPresenterImpl
import com.cytavel.pegasus.ecommerce.presenter.IECSpecialPresenter
import com.cytavel.pegasus.ecommerce.presenter.IECTabHeaderPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ECMallPresentersTest {
    /**
     * Started when the test instance is built, so it is up before setUp reads its url. JUnit
     * builds a new instance for each test method, so each test gets its own server.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val seen = ArrayList<String>()

    @Before
    fun setUp() {
        AdsActions.load()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Runs the action, then idles the main looper every 20 ms until seen gains one entry or five
     * seconds pass. A call that produces no callback only costs the timeout, and the final list
     * comparison catches it.
     */
    private fun await(action: () -> Unit) {
        val before = seen.size
        action()
        val end = System.currentTimeMillis() + 5000
        while (seen.size == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun superBrandActWithAnEmptyListIsAFailure() {
        val presenter = ECTabHeaderPresenterImpl(app, object : IECTabHeaderPresenter.IView {
            override fun onSuperBrandActLoadSuccess(data: ECSuperBrandActInfo) { seen += "ok ${data.traceId} ${data.superActList?.size}" }
            override fun onSuperBrandActLoadFailed() { seen += "failed" }
        })
        presenter.setSenseKey("appHome")
        // A list with one empty act item is enough for success; the view gets traceId t1 and a
        // list size of 1.
        standIn.state["superBrandAct"] = mapOf("traceId" to "t1", "superActList" to listOf(mapOf<String, Any>()))
        await { presenter.loadSuperBrandAct() }
        // An empty superActList is reported through onSuperBrandActLoadFailed, not as a success
        // with no items.
        standIn.state["superBrandAct"] = mapOf("traceId" to "t2", "superActList" to emptyList<Any>())
        await { presenter.loadSuperBrandAct() }
        assertEquals(listOf("ok t1 1", "failed"), seen)
    }

    @Test
    fun venuePagesCarryTheirTraceIdAndEndWithNoData() {
        val presenter = ECSpecialPresenterImpl(app, object : IECSpecialPresenter.IView {
            override fun onLoadVenueFailed(isRefresh: Boolean) { seen += "failed $isRefresh" }
            override fun onLoadVenueNoData(isRefresh: Boolean) { seen += "none $isRefresh" }
            override fun onLoadVenueSuccess(isRefresh: Boolean, data: List<ECBrandActEntity>) {
                seen += "$isRefresh ${data.size} ${data.first().brand}/${data.first()._traceId}"
            }
        })
        // Twelve venues are expected to come back as a page of ten and then a page of two. Each
        // page carries a trace id that counts the requests made: trace-1, trace-2 and so on.
        standIn.state["venues"] = (1..12).map { mapOf("brand" to "b$it") }
        await { presenter.refresh() }
        await { presenter.loadMore() }
        await { presenter.loadMore() }
        await { presenter.refresh() }
        // The third request finds no venues and reports none, but it still uses trace-3. The
        // following refresh therefore starts again at b1 with trace-4.
        assertEquals(listOf("true 10 b1/trace-1", "false 2 b11/trace-2", "none false", "true 10 b1/trace-4"), seen)
    }
}
