package com.cytavel.atlas.application.task

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.securitykit.net.SecurityKitNetClient
import com.cytavel.startup.task.Task

/** Gives the security kit its gateway client (platform business); its services need it before use. */
class SNInitTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(NetTask::class.java)

    override fun run() {
        SecurityKitNetClient.initEnv(FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType))
    }
}
