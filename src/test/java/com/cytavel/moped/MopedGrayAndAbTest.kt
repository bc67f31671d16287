/*
 * Checks two moped helpers under Robolectric. GalileoGrayUtil reads the new-riding flag from the
 * app's Flutter shared preferences and reports it through IGrayCallBack. AbTestResponseCallback
 * turns a Retrofit response into an AbResult for its listener, or into null when the call fails or
 * returns an error status. Both tests collect every callback value in a list and compare the whole
 * list, so the order and number of callbacks are checked as well as the values.
 */
package com.cytavel.moped

import android.content.Context
import com.cytavel.middlemoped.absdk.AbResult
import com.cytavel.middlemoped.absdk.AbTestResponseCallback
import com.cytavel.middlemoped.absdk.AbTestResultListener
import com.cytavel.moped.platform.gray.GalileoGrayUtil
import com.cytavel.moped.platform.gray.IGrayCallBack
import com.cytavel.networking.http.core.HiResponse
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class MopedGrayAndAbTest {

    @Test
    fun newRidingFlagComesFromTheFlutterPreferences() {
        val app = RuntimeEnvironment.getApplication()
        val seen = ArrayList<Boolean>()
        val callback = object : IGrayCallBack {
            override fun onGrayResult(isGray: Boolean) { seen.add(isGray) }
        }
        // Nothing has been written to the preferences yet, so the first check is expected to
        // report false.
        GalileoGrayUtil.checkNewRidingFlag(app, callback)
        // commit() writes synchronously, so the second check already sees the key; GalileoGrayUtil
        // is expected to read exactly this file name and this prefixed key.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.is_new_riding", true).commit()
        GalileoGrayUtil.checkNewRidingFlag(app, callback)
        assertEquals(listOf(false, true), seen)
    }

    @Test
    fun abCallbackHandsOnTheDataOrNullOnFailure() {
        val results = ArrayList<AbResult?>()
        val callback = AbTestResponseCallback(AbTestResultListener { results.add(it) })
        val result = AbResult()
        @Suppress("UNCHECKED_CAST")
        val call = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ -> null } as Call<HiResponse<AbResult>>
        callback.onResponse(call, Response.success(HiResponse(0, "", result)))
        // A 500 with an empty plain-text body takes the error branch, and the listener still
        // receives one value, null.
        callback.onResponse(call, Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "")))
        callback.onFailure(call, IOException())
        // assertSame checks that the listener gets the very AbResult object from the HiResponse
        // data.
        assertSame(result, results[0])
        assertEquals(listOf(result, null, null), results)
    }
}
