// Stand-in for the carkey hybrid library's page host (com.carkey.hybrid.host), not served by any public
// registry: the screen an H5 page's native calls act on.
package com.carkey.hybrid.host

import android.app.Activity

interface HybridHost {
    fun getActivity(): Activity?
}

class HybridActivityHost(private val activity: Activity?) : HybridHost {
    override fun getActivity(): Activity? = activity
}
