/*
 * Checks the pay-core modules the factory hands out by type number and how each one maps its
 * channel's outcome to the listener. listen() attaches a listener that records "ok" or "code
 * message" in results, and a channel listener that records the raw channel code in channel. The
 * tests compare both lists. Alipay runs through PayTask with a preset status, WeChat gets its
 * results through its private finish receiver, and the mini program through a local broadcast.
 */
package com.cytavel.allpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.agentpay.BaseIPayCoreModule
import com.cytavel.allpay.agentpay.HBAllPayModuleFactory
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.payali.HBAliIPayCoreModule
import com.cytavel.allpay.agentpay.paywx.HBWXIPayCoreModule
import com.cytavel.allpay.agentpay.paywxminiprogram.HbPayWxMiniProgram
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager

@RunWith(RobolectricTestRunner::class)
class ChannelModulesTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()
    private val channel = ArrayList<String>()

    private fun listen(module: BaseIPayCoreModule) = module.apply {
        setListener(object : IAllPayListener {
            override fun onSuccess(message: String) {
                results.add("ok")
            }

            override fun onFailed(code: Int, message: String) {
                results.add("$code $message")
            }
        })
        setChannelResultListener { channel.add(it) }
    }

    /**
     * Sets the status the next PayTask call reports, pays through the type-2 module with params
     * "order", and polls for up to 5 s; single() throws if no result arrives or if more than one
     * does.
     */
    private fun alipay(status: String?): String {
        results.clear()
        PayTask.nextResultStatus = status
        listen(HBAllPayModuleFactory.getPayCoreModule(2, activity)).apply { params = "order" }.doPay()
        val end = System.currentTimeMillis() + 5000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return results.single()
    }

    @Test
    fun factoryGivesModulesByType() {
        // Types 1, 2 and 205 each have a module, and 3 gives null.
        assertTrue(HBAllPayModuleFactory.getPayCoreModule(1, activity) is HBWXIPayCoreModule)
        assertTrue(HBAllPayModuleFactory.getPayCoreModule(2, activity) is HBAliIPayCoreModule)
        assertTrue(HBAllPayModuleFactory.getPayCoreModule(205, activity) is HbPayWxMiniProgram)
        assertNull(HBAllPayModuleFactory.getPayCoreModule(3, activity))
    }

    @Test
    fun alipayResultCodesMapToPayResults() {
        // Only 9000 succeeds, and the channel sees SUCCESS for it and the raw status otherwise.
        // 8000 and 5000 fail with -1004, the rest with -1001, and an unknown status such as 7777
        // puts its code in the message.
        assertEquals("ok", alipay("9000"))
        // The module hands its params to PayTask as the order info.
        assertEquals("order", PayTask.lastOrderInfo)
        assertEquals("-1004 支付结果处理中，请勿重复支付，稍后再查询支付结果", alipay("8000"))
        assertEquals("-1001 支付失败", alipay("4000"))
        assertEquals("-1004 支付失败，错误码5000", alipay("5000"))
        assertEquals("-1001 网络异常，请稍后再试", alipay("6002"))
        assertEquals("-1001 支付结果处理中，请勿重复支付，稍后再查询支付结果", alipay("6004"))
        assertEquals("-1001 支付失败，错误码7777", alipay("7777"))
        // The stand-in answers unpaid (the user left) unless told otherwise.
        assertEquals("-1001 已取消支付", alipay(null))
        // A null status reaches the channel as 6001.
        assertEquals(listOf("SUCCESS", "8000", "4000", "5000", "6002", "6004", "7777", "6001"), channel)
    }

    @Test
    fun wechatWithoutAppFailsBeforeSending() {
        // With WeChat absent, doPay fails at once with -1001.
        listen(HBAllPayModuleFactory.getPayCoreModule(1, activity)).doPay()
        assertEquals(listOf("-1001 您的手机未安装微信,请安装后继续支付！"), results)
    }

    @Test
    fun wechatFinishBroadcastMapsCodesAndSkipsRepeats() {
        val module = listen(HBAllPayModuleFactory.getPayCoreModule(1, activity))
        module.doPay() // sets up the api; WeChat is absent here
        results.clear()
        // startPay with an appId and a prepayId registers payFinishReceiver, which is read below
        // by reflection.
        module.startPay("{\"appId\":\"wx1\",\"prepayId\":\"p\"}")
        val field = HBWXIPayCoreModule::class.java.getDeclaredField("payFinishReceiver").apply { isAccessible = true }
        val receiver = field.get(module) as BroadcastReceiver
        // Sends the finish intent straight to the receiver, so it still arrives after the receiver
        // is unregistered; a null code leaves resultCode out.
        fun send(code: Int?) = receiver.onReceive(activity, Intent("com.carkey.paymoudle.pay.finish").apply {
            if (code != null) putExtra("resultCode", code)
        })
        // -2 maps to -1003 and 0 to success, and any other code, or a missing one, maps to -1001;
        // a missing code reaches the channel as -1.
        send(-2)
        send(-2) // the same code again within 2000 ms is WeChat's repeat: dropped
        send(0)
        send(5)
        send(null)
        assertEquals(listOf("-1003 已取消支付", "ok", "-1001 支付失败", "-1001 支付失败"), results)
        assertEquals(listOf("-2", "SUCCESS", "5", "-1"), channel)
        assertNull(field.get(module)) // unregistered after a result
    }

    @Test
    fun wechatMiniProgramReportsItsBroadcast() {
        val module = listen(HbPayWxMiniProgram(activity))
        // The mini program needs the userName and path from its channel data before startPay.
        module.setChannelData(PayTypeBean().apply { userName = "gh_1"; path = "pages/pay" })
        module.params = "{}"
        module.startPay("{}")
        val lbm = LocalBroadcastManager.getInstance(activity)
        // sendBroadcastSync delivers at once: code 7 with msg "no" becomes "7 no", while code 0
        // adds nothing to results.
        lbm.sendBroadcastSync(Intent("com.cytavel.pay.wechat.miniprogram").putExtra("code", 7).putExtra("msg", "no"))
        lbm.sendBroadcastSync(Intent("com.cytavel.pay.wechat.miniprogram").putExtra("code", 0))
        assertEquals(listOf("7 no"), results)
    }
}
