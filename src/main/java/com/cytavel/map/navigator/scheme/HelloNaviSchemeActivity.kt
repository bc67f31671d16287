/*
 * Turns an incoming scheme link into a navigation screen. handleScheme first offers the launching
 * intent's uri to each NaviSchemeService the router returns, and stops at the first one that
 * reports it processed the uri. It then maps the path to an intent. Only
 * "/hlmap_driver_navigation" yields an intent; every other path gives null.
 */
package com.cytavel.map.navigator.scheme

import android.content.Intent
import android.os.Bundle

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.scheme.SchemeActivity
import com.cytavel.map.navigator.drive.DefaultDriveNaviActivity
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter

class HelloNaviSchemeActivity : SchemeActivity() {

    private var coroutineSupport: CoroutineSupport? = null

    private fun createDriveNaviIntent(): Intent {
        // The copy keeps the launching intent's data and extras, so the drive screen receives the
        // same uri.
        val intent = Intent(this.intent)
        intent.setClass(this, DefaultDriveNaviActivity::class.java)
        return intent
    }

    override fun handleScheme(path: String, routerPath: String?): Intent? {
        Logger.log(TAG, "path:$path")
        val intent = this.intent
        val uri = intent?.data

        // Let the first registered service that accepts the uri handle it
        if (uri != null) {
            val iterator: Iterator<NaviSchemeService> = HelloRouter.getServices<NaviSchemeService>(NaviSchemeService::class.java).iterator()
            while (iterator.hasNext()) {
                val service = iterator.next()
                try {
                    if (service.process(this, uri)) {
                        Logger.log(TAG, "${service.javaClass.simpleName} process $path $routerPath")
                        break
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        // The returned intent depends only on the path, not on whether any service handled the
        // uri.
        return when (path) {
            "/hlmap_driver_navigation" -> {
                createDriveNaviIntent()
            }
            else -> {
                null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        coroutineSupport = CoroutineSupport()
        super.onCreate(savedInstanceState)
    }

    companion object {
        val TAG = HelloNaviSchemeActivity::class.java.simpleName
    }
}
