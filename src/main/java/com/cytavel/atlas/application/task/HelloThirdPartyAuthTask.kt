package com.cytavel.atlas.application.task

import com.cytavel.alipayauth.handler.AliPayAuthPlatform
import com.cytavel.startup.task.Task
import com.cytavel.thirdpartyauth.HelloThirdPartyAuth

/** Sets up third-party sign-in: the Alipay platform that the login screens and the sparrow third_auth service use. */
class HelloThirdPartyAuthTask : Task() {

    override fun run() {
        HelloThirdPartyAuth.register("ALIPAY", AliPayAuthPlatform())
    }
}
