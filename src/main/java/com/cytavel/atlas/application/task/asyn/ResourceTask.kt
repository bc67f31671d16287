/*
 * Registers an IAppResource with AppResourceHelper whose icon is this app's default launcher
 * drawable.
 */
package com.cytavel.atlas.application.task.asyn

import com.cytavel.bundlelibrary.business.main.appresource.AppResourceHelper
import com.cytavel.bundlelibrary.business.main.appresource.IAppResource
import com.cytavel.majia.R
import com.cytavel.startup.task.Task

/** Hands the shared bundles the app's own icon. */
class ResourceTask : Task() {

    override fun run() {
        AppResourceHelper.getInstance().setAppResource(object : IAppResource {
            // Resolved from this app's own R class, so every call returns the same drawable id.
            override fun getIconResId(): Int = R.drawable.default_launcher
        })
    }
}
