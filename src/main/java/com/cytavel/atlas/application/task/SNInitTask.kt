package com.cytavel.atlas.application.task

import android.content.Context
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.securitykit.net.SecurityKitNetClient
import com.cytavel.startup.task.Task
import com.rentatix.sinan.engine.Config
import com.rentatix.sinan.engine.SNLinkStarter
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.nps.engine.network.NPSNetClient
import okhttp3.OkHttpClient

/**
 * Gives the security kit and the survey engine (sinan) their gateway client (platform business); their services
 * need it before use. Survey templates are fetched under the platform's H5 host; their links open in the web page.
 */
class SNInitTask(val isRelease: Boolean, val envTag: String) : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(NetTask::class.java)

    override fun run() {
        val platform = FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
        SecurityKitNetClient.initEnv(platform)
        val templateBaseUrl = EnvironmentManger.getInstance().getH5Environment(BizTypeEnum.PLATFORM.bizType).getH5Url("sinan/")
        val config = Config(platform, OkHttpClient(), templateBaseUrl, object : SNLinkStarter {
            override fun openUrl(context: Context, url: String) {
                WebStarter.with(context).setUrl(url).start()
            }
        })
        SNTemplateManager.init(config)
        NPSNetClient.initialize(config)
    }
}
