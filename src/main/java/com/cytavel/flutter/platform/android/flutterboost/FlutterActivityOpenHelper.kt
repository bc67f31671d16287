package com.cytavel.flutter.platform.android.flutterboost

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/** Opens a Flutter page ([url], with [params] as its url params) in a Flutter host activity. */
object FlutterActivityOpenHelper {
    fun openForResult(fragment: Fragment, host: Class<out Activity>, url: String, params: Map<String, Any>, requestCode: Int) {
        val intent = Intent(fragment.requireContext(), host)
            .putExtra("url", url)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().also { it.map = HashMap(params) })
        fragment.startActivityForResult(intent, requestCode)
    }
}
