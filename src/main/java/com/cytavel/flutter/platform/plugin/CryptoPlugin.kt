/*
 * Serves the platform/crypto channel, passing a string to RequestCrypto for signing, encryption or
 * decryption and returning its result. Every call must carry a String data and a Boolean release
 * argument, and both are read before the method name is checked. release picks one of at most two
 * cached RequestCrypto instances, each built from the AssetManager that register stores in the
 * companion.
 */
package com.cytavel.flutter.platform.plugin

import android.content.res.AssetManager
import com.cytavel.library.encrypt.RequestCrypto
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Exposes request signing, encryption and decryption to Flutter.
 */
class CryptoPlugin(var registrar: PluginRegistry.Registrar): MethodChannel.MethodCallHandler {

    // One RequestCrypto per release flag, created on first use
    private val requestCryptos = mutableMapOf<String, RequestCrypto>()

    /**
     * The map keys are the strings true and false, so each flag builds its RequestCrypto once and
     * later calls reuse it; manager must already be set by register, or the lateinit read throws.
     */
    private fun getRequestCrypto(release: Boolean): RequestCrypto {
        return requestCryptos.getOrPut(release.toString()) {
            RequestCrypto(manager, release)
        }
    }

    private fun missingArgument(argument: String, result: MethodChannel.Result): IllegalArgumentException {
        val exception = IllegalArgumentException("no $argument argument!")
        result.error(exception.message, "Please set $argument with not null!", null)
        return exception
    }

    /**
     * A missing key and a null value are treated alike: the error is sent to Flutter through
     * result.error and then the exception is thrown, so the caller never goes on with a value. The
     * error code is the exception message, e.g. no data argument!.
     */
    private fun <T> getArgument(argument: String, call: MethodCall, result: MethodChannel.Result): T {
        if (!call.hasArgument(argument)) throw missingArgument(argument, result)
        call.argument<T>(argument)?.let { return it }
        throw missingArgument(argument, result)
    }

    private fun handleSignRequest(data: String, release: Boolean, result: MethodChannel.Result) {
        result.success(getRequestCrypto(release).signRequest(data))
    }

    private fun handleEncrypt(data: String, release: Boolean, result: MethodChannel.Result) {
        result.success(getRequestCrypto(release).encrypt(data))
    }

    private fun handleDecrypt(data: String, release: Boolean, result: MethodChannel.Result) {
        result.success(getRequestCrypto(release).decrypt(data))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Because both arguments are read first, an unknown method sent without data or release
        // gets an argument error rather than notImplemented.
        val data: String = getArgument("data", call, result)
        val release: Boolean = getArgument("release", call, result)
        when (call.method) {
            "signRequest" -> handleSignRequest(data, release, result)
            "encrypt" -> handleEncrypt(data, release, result)
            "decrypt" -> handleDecrypt(data, release, result)

            else -> result.notImplemented()
        }
    }

    companion object{

        private lateinit var manager: AssetManager

        @JvmStatic
        fun register(registrar: PluginRegistry.Registrar){
            val channel = MethodChannel(registrar.messenger(), "platform/crypto")
            channel.setMethodCallHandler(CryptoPlugin(registrar))
            // Assigned after the handler is installed; getRequestCrypto reads it only when a call
            // arrives, so it has to be in place before the first call.
            manager = registrar.activeContext().assets
        }
    }
}
