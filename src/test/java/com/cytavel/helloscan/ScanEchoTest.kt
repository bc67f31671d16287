/*
 * Feeds light sensor readings into ScanEcho and records the light switch requests it makes through
 * ScanEchoListener. A reading counted as dark asks the listener to switch the light on, and
 * markLightHandled stops further requests.
 */
package com.cytavel.helloscan

import android.hardware.Sensor
import android.hardware.SensorManager
import android.content.Context
import com.cytavel.helloscan.manager.ScanEcho
import com.cytavel.helloscan.manager.ScanEchoListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ScanEchoTest {
    /**
     * Builds a light sensor event that carries one lux value.
     */
    private fun lux(value: Float) = SensorEventBuilder.newBuilder()
        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(floatArrayOf(value)).build()

    @Test
    fun darkReadingsSwitchTheLightOnUntilMarkedHandled() {
        val app = RuntimeEnvironment.getApplication()
        val toggles = mutableListOf<Boolean>()
        val echo = ScanEcho()
        echo.start(app, object : ScanEchoListener {
            // The listener always reports the light as off, so it never blocks a switch-on
            // request.
            override fun isLightOn() = false
            override fun toggleLight(on: Boolean) { toggles += on }
        }, true)
        echo.onSensorChanged(lux(30f))
        echo.onSensorChanged(lux(10f))
        // Raising the threshold to 40 puts the next 30-lux reading below it.
        echo.setLightThreshold(40)
        echo.onSensorChanged(lux(30f))
        echo.markLightHandled()
        echo.onSensorChanged(lux(1f))
        // Four readings give exactly two requests, and both are switch-on. No switch-off is ever
        // asked for.
        assertEquals(listOf(true, true), toggles)
        echo.stop()
    }
}
