/*
 * Module entry point that stores the application context, reads an environment tag from the
 * startup bundle and initializes the eco environment with it. On the configuration-update hook it
 * refreshes the eco configuration in a background coroutine, but only when a stored flag turns
 * this on. The home-page-loaded hook does nothing.
 */
package com.cytavel.eco_middle_business

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.eco_middle_business.data.config.EcoConfig
import com.cytavel.eco_middle_business.environment.EcoComponent
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.routerprotocol.ModuleAdapter
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EcoMiddleModule : ModuleAdapter(),
    IActionUpdateConfiguration,//异步更新配置
    IHomePageLoadService

{

    companion object{
        /**
         * Set to the Application in initialize and null until then.
         */
        var context: Context? = null
    }

    override fun initialize(application: Application, bundle: Bundle?) {
        context = application
        com.cytavel.eco.EcoAppContext.application = application
        // Stays empty when the bundle is null or has no "envTag" string, and EcoComponent is still
        // initialized with it.
        var envTag = ""
        bundle?.let {
            envTag = it.getString("envTag") ?: ""
        }

        //初始化组件
        EcoComponent.initEnvironment(envTag)
        Logger.e("EcoMiddleModule","EcoMiddleModule initialize")
    }

    override fun afterHomePageLoad(context: Context) {
    }


    override fun asyncUpdateConfiguration(context: Context) {
        // The preference defaults to false, so without the stored flag no refresh happens.
        if (SPHandle.getInstance(context).getBoolean("app_startup_optimize_680_on",false)){
            //app启动速度优化680
            updateConfig()
        }
    }



    private fun updateConfig(){
        //刷新eco配置
        GlobalScope.launch {
            EcoConfig.refreshConfig()
        }
    }


}
