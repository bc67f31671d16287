package com.cytavel.userbundle.flutter

import android.content.Context
import com.cytavel.router.HelloRouter

/**
 * Opens the user module's Flutter page of [route] (the recharge page when none is given) through the
 * app's Flutter container route; the route "/flutter/container" takes the page as its "route" extra.
 */
@JvmOverloads
fun openFlutterContainer(context: Context, route: String = RECHARGE_ROUTE) {
    HelloRouter.build(context, FLUTTER_CONTAINER_PATH).putExtra("route", route).start()
}

const val FLUTTER_CONTAINER_PATH = "/flutter/container"
const val RECHARGE_ROUTE = "user/recharge"
