/*
 * Tests the paging of ECommerceHomeListPresenterImpl over the mallGoods data served by
 * GatewayStandIn. A refresh shows the first page, each load-more appends the next page, and a
 * request that finds nothing left ends the feed. The view object turns each callback into one
 * string in shown, and load waits for one new string per request. Items are printed as
 * skuId/traceId, so the test also checks which request's trace id each item carries.
 */
package com.cytavel.pegasus

import android.os.Looper
import com.cytavel.backend.AdsActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenter
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ECommerceFeedTest {
    private val standIn = GatewayStandIn().start()
    private val shown = ArrayList<String>()

    @After
    fun tearDown() = standIn.stop()

    private val view = object : ECommerceHomeListPresenter.View {
        override fun refreshAll() {}
        // entityList is forced non-null with !!, so a null list fails the test here.
        override fun showNetList(entityList: MutableList<ECommerceEntity>?) { shown.add("show " + entityList!!.joinToString { "${it.skuId}/${it.traceId}" }) }
        override fun addMoreList(entityList: MutableList<ECommerceEntity>?) { shown.add("more " + entityList!!.joinToString { "${it.skuId}/${it.traceId}" }) }
        override fun hideAll() {}
        override fun onServerError(msg: String?) { shown.add("error $msg") }
        override fun noMoreData() { shown.add("end") }
    }

    /**
     * setLoading(true) is a refresh and false is a load-more. The loop idles the main looper until
     * the view records one more callback or five seconds pass.
     */
    private fun load(presenter: ECommerceHomeListPresenterImpl, refresh: Boolean) {
        val before = shown.size
        presenter.setLoading(refresh)
        val end = System.currentTimeMillis() + 5000
        while (shown.size == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun feedPagesCarryTheirTraceIdAndEndWithAnEmptyPage() {
        AdsActions.load()
        val app = RuntimeEnvironment.getApplication()
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchManager.getInstance().init(app)
        // Twelve goods give a page of ten, then a page of two, then an empty page that the view
        // reports through noMoreData as end.
        standIn.state["mallGoods"] = (1..12).map { mapOf("skuId" to "s$it") }
        val presenter = ECommerceHomeListPresenterImpl(app, view)
        load(presenter, true)
        load(presenter, false)
        load(presenter, false)
        // The trace id follows the request count: all ten items of the first page carry trace-1,
        // and the two items of the second page carry trace-2.
        assertEquals(listOf(
            "show " + (1..10).joinToString { "s$it/trace-1" },
            "more s11/trace-2, s12/trace-2",
            "end"
        ), shown)
    }
}
