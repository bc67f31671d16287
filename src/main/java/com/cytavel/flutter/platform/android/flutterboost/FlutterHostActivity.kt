/*
 * A FlutterBoost activity container that reads its page params from the "url_param" extra. It
 * routes every activity result through FlutterBoostWrapper.buildResultIntent before the base class
 * sees it.
 */
package com.cytavel.flutter.platform.android.flutterboost

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.idlefish.flutterboost.containers.BoostFlutterActivity

open class FlutterHostActivity : BoostFlutterActivity(), LifecycleOwner {

    override fun getUrlParams(): Map<String, Any> {
        val params = intent.getSerializableExtra("url_param") as BoostFlutterActivity.SerializableMap
        // A SerializableMap whose map is null gives an empty HashMap.
        return params.map ?: HashMap()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(
            requestCode,
            resultCode,
            FlutterBoostWrapper.buildResultIntent(requestCode, resultCode, data)
        )
    }
}
