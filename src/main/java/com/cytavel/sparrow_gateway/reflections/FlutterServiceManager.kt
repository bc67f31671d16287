package com.cytavel.sparrow_gateway.reflections

import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler

/** The program's sparrow services by their @SparrowService name (one instance each, shared with the channel handler). */
object FlutterServiceManager {
    /** The service registered under [name], or null when none is. */
    @JvmStatic
    fun getService(name: String): BaseSparrowService? = FlutterMethodChannelHandler.service(name) as? BaseSparrowService
}
