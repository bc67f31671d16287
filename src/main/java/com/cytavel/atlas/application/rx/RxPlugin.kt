package com.cytavel.atlas.application.rx

import android.util.Log
import com.cytavel.startup.task.MainTask
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

/**
 * Installs RxJava's global error handler before any stream starts, so that an error delivered after its
 * subscriber has gone (a disposed request, say) is logged instead of crashing the app.
 */
class RxPlugin : MainTask() {

    override fun run() {
        RxJavaPlugins.setErrorHandler { e ->
            Log.w("RxPlugin", "undelivered rx error", if (e is UndeliverableException) e.cause else e)
        }
    }
}
