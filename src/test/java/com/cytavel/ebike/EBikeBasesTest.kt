/*
 * Covers three e-bike base pieces. It checks how BaseEBikeModelControl reports a failed
 * fastRequest through its LiveData events, and how ViewModuleDispatcher treats a second
 * registration under one key. It also checks the scale that MoneyUtil.add2 keeps.
 */
package com.cytavel.ebike

import android.os.Looper
import com.cytavel.ebike.vvm.dispatcher.ViewModuleDispatcher
import com.cytavel.ebike.vvm.modelcontrol.BaseEBikeModelControl
import com.cytavel.ebike.vvm.viewmodel.BaseViewModel
import com.cytavel.moped.platform.utils.MoneyUtil
import com.cytavel.networking.http.core.HiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EBikeBasesTest {

    /** A failed request with loading on: the token error and the message (handed out once) posted, loading hidden at the end. */
    @Test
    fun fastRequestReportsLoadingTokenErrorAndMessage() {
        val control = BaseEBikeModelControl()
        val loading = ArrayList<String>()
        val messages = ArrayList<String?>()
        control.loadingEvent.observeForever { loading.add(it.getContent()) }
        // Each message event is read twice, so the list records its content and then null.
        control.messageEvent.observeForever { messages.add(it.getContentIfNotHandled()); messages.add(it.getContentIfNotHandled()) }
        var failed: HiResponse<String>? = null
        // The response's code 103, with a message and no data, is a failure, and onFailure
        // receives that same response.
        control.fastRequest({ HiResponse<String>(103, "请重新登录", null) }, onFailure = { failed = it }, showLoading = true)
        // Several idle passes let posted LiveData values, and any posts they trigger, reach the
        // observers.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(103, failed?.code)
        assertEquals(true, control.loadingState.value)
        assertEquals(listOf("请重新登录", null), messages)
        // An empty string as the last loading content is the hide signal, even though loadingState
        // still holds true.
        assertEquals("", loading.last())
    }

    @Test
    fun dispatcherKeepsTheFirstModelAndMoneyKeepsTheScale() {
        val first = BaseViewModel()
        ViewModuleDispatcher.registerViewModel("ebike-home", first)
        ViewModuleDispatcher.registerViewModel("ebike-home", BaseViewModel())
        // The first registration wins and later ones under the same key are ignored, while a null
        // key gives null.
        assertSame(first, ViewModuleDispatcher.getViewModel("ebike-home"))
        assertNull(ViewModuleDispatcher.getViewModel(null))
        // Worked example: 1.10 + 2.5 = 3.60, keeping the two decimals of the wider operand, and
        // toPlainString rules out exponent notation.
        assertEquals("3.60", MoneyUtil.add2("1.10", "2.5").toPlainString())
    }
}
