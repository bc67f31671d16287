package com.cytavel.lumos

import android.Manifest
import com.cytavel.lumos.core.LumosResultCallback
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import com.cytavel.lumos.core.LumosWrapper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LumosBridgeTest {
    private val channel = "cytavel_channel_lumos"

    /**
     * Records what the native side returned to a Dart call: the success value, the error code, or
     * notImplemented; "none" means no answer yet.
     */
    private class Answer : MethodChannel.Result {
        var value: Any? = "none"
        override fun success(result: Any?) { value = result }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { value = errorCode }
        override fun notImplemented() { value = "notImplemented" }
    }

    /**
     * Collects the result of a native invokeAction; data stays null until an answer arrives.
     */
    private class Got : LumosResultCallback<String> {
        var data: String? = null
        var error: String? = null
        override fun onSuccess(data: String?) { this.data = data }
        override fun onError(errorCode: String?, errorMsg: String?) { error = errorCode }
    }

    @Test
    fun actionsWaitForFlutterThenGoToFlutterOrToTheSparrowServices() {
        val dart = flutterAnsweringPong()

        val early = Got()
        // Asked before flutterReady, so nothing answers yet.
        LumosWrapper.invokeAction("ping", null, early, String::class.java)
        assertNull(early.data)
        // flutterReady releases the held ping, which the Dart handler answers as pong:ping.
        dart.callFromDart(channel, MethodCall("flutterReady", listOf("ping")), Answer())
        assertEquals("pong:ping", early.data)

        val native = Got()
        LumosWrapper.invokeAction("action://defaults/setDefaultsinfo", null, object : LumosResultCallback<Boolean> {
            override fun onSuccess(data: Boolean?) { native.data = data.toString() }
            override fun onError(errorCode: String?, errorMsg: String?) { native.error = errorCode }
        }, Boolean::class.java)
        assertEquals("true", native.data)

        val fromDart = Answer()
        // An unknown method on a known service comes back as a map with success false and the
        // not-implemented code, not as a channel error.
        dart.callFromDart(channel, MethodCall("callNativeAction", mapOf("action" to "defaults/noSuchMethod")), fromDart)
        assertEquals(mapOf("success" to false, "errorCode" to "ERROR_CODE_NOT_IMPLEMENTED", "errorMsg" to "method not impl"), fromDart.value)
        val unknown = Answer()
        // An unknown channel method gets notImplemented.
        dart.callFromDart(channel, MethodCall("noSuchCall", null), unknown)
        assertEquals("notImplemented", unknown.value)
    }

    @Test
    fun aNativeActionAskedBeforeFlutterIsReadyStillGoesToTheSparrowServices() {
        val dart = flutterAnsweringPong()

        var got: Any? = "none"
        // This native action is also held before flutterReady: got stays "none" until the ready
        // call, then becomes true.
        LumosWrapper.invokeAction("action://defaults/setDefaultsinfo", null, object : LumosResultCallback<Any?> {
            override fun onSuccess(data: Any?) { got = data }
            override fun onError(errorCode: String?, errorMsg: String?) { got = errorCode }
        }, Any::class.java)
        assertEquals("none", got)
        dart.callFromDart(channel, MethodCall("flutterReady", listOf("ping")), Answer())
        assertEquals(true, got)
    }

    @Test
    fun sparrowActionsReachTheNamedServiceMethodByPathOrNativeServiceAction() {
        val app = RuntimeEnvironment.getApplication()
        var got: Any? = "none"
        val callback = ServiceEntity.Callback { got = it }
        // Without a location permission, startLocation answers false.
        FlutterMethodChannelHandler.performAction(app, null, "location/startLocation", null, callback)
        assertEquals(false, got)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Through NATIVE_SERVICE_ACTION the method comes from the path param; with coarse location
        // granted, requestLocationAuth answers 1.
        FlutterMethodChannelHandler.performAction(app, null, FlutterMethodChannelHandler.NATIVE_SERVICE_ACTION,
            mapOf("path" to "action:/location/requestLocationAuth"), callback)
        assertEquals(1, got)
        // A path naming no service answers null.
        FlutterMethodChannelHandler.performAction(app, null, "nowhere/nothing", null, callback)
        assertEquals(null, got)
    }

    private fun flutterAnsweringPong(): DartExecutor {
        // Lumos takes the first engine of a process: forget one that a start earlier in this JVM gave it.
        LumosWrapper.channelHolder = null
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        engine.addPlugin(LumosPlugin())
        val dart = engine.dartExecutor
        // Plays Dart's side: reads action from the arguments map and answers success with data
        // "pong:<action>".
        dart.setDartHandler(channel) { call, result ->
            val action = (call.arguments as Map<*, *>)["action"]
            result.success(mapOf("success" to true, "data" to "pong:$action"))
        }
        return dart
    }
}
