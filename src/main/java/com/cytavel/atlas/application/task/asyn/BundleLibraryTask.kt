package com.cytavel.atlas.application.task.asyn

import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.startup.task.Task

/** Reads the app's version for the shared bundles' requests and user agent once, off the main thread. */
class BundleLibraryTask : Task() {

    override fun run() {
        AppUtils.getVersionName(mContext)
    }
}
