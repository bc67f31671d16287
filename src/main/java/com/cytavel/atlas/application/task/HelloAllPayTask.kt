package com.cytavel.atlas.application.task

import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.IBalanceInfo
import com.cytavel.allpay.init.IBalanceListener
import com.cytavel.startup.task.Task

/** Hands the pay library the host app's settings. */
class HelloAllPayTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun run() {
        HelloAllPay.init(AllPayConfig().apply {
            isDebug = !isRelease
            // The app keeps no wallet balance of its own: the gateway's channel list brings it with each balance channel.
            balanceInfo = object : IBalanceInfo {
                override fun getBalance(listener: IBalanceListener) = listener.onSuccess("")
            }
        })
    }
}
