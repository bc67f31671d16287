// Stand-in for the carkey hybrid library's managers (com.carkey.hybrid.mananger), not served by any public
// registry: which container opened last, and the result callback waiting for the page opened for a result.
package com.carkey.hybrid.mananger

import android.content.Intent
import android.os.Bundle
import com.cytavel.bifrost.services.ActivityResultCallback

object BifrostStartupManager {
    @Volatile
    var h5ContainerStart = false
        private set

    @JvmStatic
    fun setH5ContainerStart() {
        h5ContainerStart = true
    }
}

object ActivityResultManager {
    private var requestCode: Int? = null
    private var callback: ActivityResultCallback? = null

    @JvmStatic
    @Synchronized
    fun setRequestCodeAndCallback(requestCode: Int?, callback: ActivityResultCallback?, options: Bundle?) {
        this.requestCode = requestCode
        this.callback = callback
    }

    /** Hands the page's result to the waiting callback once. */
    @JvmStatic
    @Synchronized
    fun dispatch(resultCode: Int, data: Intent?) {
        val cb = callback ?: return
        callback = null
        cb.onActivityResult(requestCode ?: 0, resultCode, data)
    }
}
