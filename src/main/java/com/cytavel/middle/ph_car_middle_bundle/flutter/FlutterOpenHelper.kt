package com.cytavel.middle.ph_car_middle_bundle.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.idlefish.flutterboost.containers.BoostFlutterActivity

/** Opens a Flutter page of the ride-hailing bundle: its route as "url", its params (nulls left out) as "url_param". */
object FlutterOpenHelper {

    fun open(context: Context, route: String, params: Map<String, Any?>?) {
        val map = HashMap<String, Any>()
        params?.forEach { (key, value) -> if (value != null) map[key] = value }
        val intent = Intent(context, PuHuiFlutterActivity::class.java)
            .putExtra("url", route)
            .putExtra("url_param", BoostFlutterActivity.SerializableMap().apply { this.map = map })
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
