package com.cytavel.atlas.application.task.asyn

import com.cytavel.startup.task.Task

/** The third-party pay platforms are found on request (HelloThirdPartyPay.getPlatform); nothing is set up ahead. */
class PayTask : Task() {

    override fun run() {
    }
}
