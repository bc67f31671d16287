/*
 * Opens web pages by turning an EcoWebConfig into a WebStarter and starting it, either plainly or
 * with a result callback. Every entry point goes through createStarter, so a config whose url is
 * empty is skipped with no error.
 */
package com.cytavel.eco.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bundlelibrary.util.WebStarter

/**
 * 描述:
 *   h5拉起器
 */
object EcoWebStarter {

    /** 根据url拉起h5 */
    fun startUrl(context: Context, url: String){
        // The url is trimmed first, so a url made only of spaces becomes empty and nothing opens.
        startWithConfig(EcoWebConfig(context).apply { this.url = url.trim() })

    }

    /** 根据配置拉起h5*/
    fun startWithConfig(config: EcoWebConfig){
        createStarter(config)?.start()
    }

    /** 拉起h5并希望可以接收activityResult */
    fun startWithConfigForResult(config: EcoWebConfig, requestCode: Int = 0){
        createStarter(config)?.startForResult(requestCode,object : ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // The result is passed back by reflectively calling Activity's protected
                // onActivityResult on the config's context, so that context must be an Activity or
                // the cast throws.
                val method = Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Intent::class.java)
                method.isAccessible = true
                method.invoke(config.context as Activity,requestCode,resultCode,data)

            }
        }, null)
    }


    /**
     * Returns null for an empty url; otherwise builds a WebStarter from the config's context, with
     * fullscreen passed alongside the status bar color.
     */
    private fun createStarter(config: EcoWebConfig): WebStarter?{
        if (config.url.isEmpty()){
            return null
        }
        return WebStarter.create(config.context)
            .setTitle(config.title)
            .setUrl(config.url)
            .setShowTitleBar(config.showTitleBar)
            .setAllowBackGesture(config.allowBackGesture)
            .setStatusBarColor(config.statusBarColor,config.fullscreen)
    }


}
