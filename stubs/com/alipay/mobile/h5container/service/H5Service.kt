// Stand-in for mPaaS Nebula's H5 service (com.alipay.mobile.h5container.service), a host no public registry
// serves: createPageAsync makes the page at once on the caller's thread and hands it over loaded.
package com.alipay.mobile.h5container.service

import android.app.Activity
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Page

class H5Service {
    fun createPageAsync(activity: Activity, bundle: H5Bundle, listener: H5PageReadyListener) {
        val page = H5Page(activity, bundle.params ?: android.os.Bundle())
        page.load()
        listener.getH5Page(page)
    }

    fun interface H5PageReadyListener {
        fun getH5Page(page: H5Page)
    }
}
