// Stand-in for mPaaS Nebula's resource reader (com.alipay.mobile.nebula.appcenter.res), no public registry
// serves it: reads a raw resource as UTF-8 text.
package com.alipay.mobile.nebula.appcenter.res

import android.content.res.Resources

object H5ResourceManager {
    @JvmStatic
    fun readRawFromResource(id: Int, resources: Resources): String =
        resources.openRawResource(id).use { String(it.readBytes(), Charsets.UTF_8) }
}
