package com.cytavel.atlas.application.task

import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.startup.task.Task

/** Hands the pay library the host app's settings. */
class HelloAllPayTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun run() {
        HelloAllPay.init(AllPayConfig().apply { isDebug = !isRelease })
    }
}
