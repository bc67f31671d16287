/*
 * Flutter plugin entry point: attaching to an engine hands the application context and the
 * engine's binary messenger to LumosWrapper, which builds the Lumos channels.
 */
package com.cytavel.lumos

import com.cytavel.component.logger.Logger
import com.cytavel.lumos.core.LumosWrapper

import io.flutter.embedding.engine.plugins.FlutterPlugin

class LumosPlugin : FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Logger.d("LumosPlugin onAttachedToEngine ")
        LumosWrapper.init(
            flutterPluginBinding.applicationContext,
            flutterPluginBinding.binaryMessenger
        )
    }

    /**
     * Detaching only logs; the channel state set up on attach is left as it is.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Logger.d("LumosPlugin onDetachedFromEngine ")
    }
}
