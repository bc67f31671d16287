/*
 * Calls the method channels that the CytaVelApplication start puts on FlutterBoost's engine, the
 * same way Dart would, through the engine's dartExecutor. Each success, error or notImplemented is
 * appended to one list, so the assertions read the replies in call order.
 */
package com.cytavel.flutter

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.EnvironmentManger
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The platform channels the ride-hailing FlutterModule puts on FlutterBoost's engine at start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class FlutterChannelsTest {
    /**
     * A single list keeps all replies in order, and errors are stored as "error:" followed by
     * their code.
     */
    private val answers = ArrayList<Any?>()
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { answers.add(result) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answers.add("error:$errorCode") }
        override fun notImplemented() { answers.add("notImplemented") }
    }

    /**
     * runCatching keeps a handler's exception from ending the test, and the crypto check below
     * reads that exception as a failure.
     */
    private fun call(channel: String, method: String, args: Any? = null) = runCatching {
        FlutterBoost.instance().engine!!.dartExecutor.callFromDart(channel, MethodCall(method, args), result)
    }

    @Test
    fun theStartPutsThePlatformChannelsOnTheEngineAndCryptoCallsNeedDataAndRelease() {
        // An engine left by another test answers nothing here: wait for the one the start set up.
        waitUntil { answers.clear(); call("platform/context", "appInfo"); answers.firstOrNull() is Map<*, *> }
        val env = EnvironmentManger.getInstance().getEnvName()
        val info = answers.removeAt(0) as Map<*, *>
        // appInfo must report the same environment name that EnvironmentManger holds.
        assertEquals(env, info["env"])
        assertEquals("62", info["systemCode"])
        call("platform/platform_plugin", "getCurrentEnv")
        call("platform/platform_plugin", "noSuchMethod")
        assertEquals(listOf(env, "notImplemented"), answers)
        answers.clear()
        // Without a release argument, the crypto channel both records the error and throws.
        assertTrue(call("platform/crypto", "noSuchMethod", mapOf("data" to "x")).isFailure)
        assertEquals(listOf("error:no release argument!"), answers)
        answers.clear()
        call("platform/crypto", "encrypt", mapOf("data" to "hello", "release" to false))
        // The decrypt input is the encrypt reply taken from the list, so the two calls must
        // round-trip to "hello".
        call("platform/crypto", "decrypt", mapOf("data" to answers[0], "release" to false))
        call("platform/crypto", "signRequest", mapOf("data" to "hello", "release" to true))
        assertEquals("hello", answers[1])
        // signRequest answers with 64 lower-case hex characters, which is 32 bytes.
        assertTrue((answers[2] as String).matches(Regex("[0-9a-f]{64}")))
    }
}
