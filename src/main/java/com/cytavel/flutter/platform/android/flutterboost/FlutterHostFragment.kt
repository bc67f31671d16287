/*
 * A FlutterBoostFragment that reads page params from its "url_param" argument. Its
 * handleActivityResult lets a host activity pass in results, converted by
 * FlutterBoostWrapper.buildResultIntent, to the fragment's onActivityResult.
 */
package com.cytavel.flutter.platform.android.flutterboost

import android.content.Intent
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.idlefish.flutterboost.containers.FlutterBoostFragment

open class FlutterHostFragment : FlutterBoostFragment() {

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(
            requestCode,
            resultCode,
            FlutterBoostWrapper.buildResultIntent(requestCode, resultCode, intent)
        )
    }

    override fun getUrlParams(): Map<String, Any> {
        val argument = arguments
        val serializable = argument?.getSerializable("url_param")
        // The cast is to a non-null type, so missing arguments or a missing "url_param" key throw
        // here instead of giving empty params.
        val params = serializable as BoostFlutterActivity.SerializableMap
        return params.map ?: HashMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
