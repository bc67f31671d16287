/*
 * Drives the "bifrostPermission" bridge call for location through BifrostBridgeManager. The first
 * request is denied and answered through dialogs on the main looper. Two later calls, made after
 * the permissions are granted, are answered straight away. Every answer is a JSONObject collected
 * in order, so the asserts read it by position.
 */
package com.cytavel.bifrost

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.alibaba.fastjson.JSONObject
import com.cytavel.bifrost.manager.BifrostBridgeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BifrostPermissionTest {

    @Test
    fun aPageAsksForLocationADenialOffersSettingsAndAGrantAnswersAtOnce() {
        // The shared instance needs init() before call() can route "bifrostPermission".
        val bridge = BifrostBridgeManager.getInstance().apply { init() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<JSONObject>()
        val ask = JSONObject().apply {
            put("method", "showLocationPermissionDialog"); put("popTitle", "t"); put("popContent", "c")
        }
        // call returns true when the method is handled; the answer arrives later through the
        // lambda, not as the return value.
        assertTrue(bridge.call(activity, null, "bifrostPermission", ask) { answers.add(it) })
        // The dialog is shown through the main looper, so it has to run before getLatestDialog can
        // find it.
        ShadowLooper.idleMainLooper()
        // Denied: the settings dialog is offered; declining it answers "no permission".
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work posted by the negative button so that the "no permission" answer reaches
        // the list.
        ShadowLooper.idleMainLooper()
        // single() also fails if the denial produced more than one answer.
        assertEquals(false, answers.single()["hasLocationPermission"])

        // Both fine and coarse location are granted, so neither one is still missing when the
        // permission is checked.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // No looper idle follows these two calls, so the assert below holds only if both answers
        // arrive during call itself.
        bridge.call(activity, null, "bifrostPermission", ask) { answers.add(it) }
        bridge.call(activity, null, "bifrostPermission", JSONObject().apply { put("method", "hasLocationPermission") }) { answers.add(it) }
        // drop(1) skips the earlier denial. Both the dialog request and the plain query report
        // true.
        assertEquals(listOf(true, true), answers.drop(1).map { it["hasLocationPermission"] })
    }
}
