/*
 * Opens a Flutter page for the FRouter key it is registered under. It takes the target path out of
 * the URL params and waits for the gray check in GalileoGrayUtil. It then builds an intent for one
 * of two host activities and attaches the path and the remaining params. Finally it starts the
 * page, either for a result or plainly. Both gray outcomes run the same launch steps.
 */
package com.cytavel.moped.platform.flutter.router

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.cytavel.flutter.router.URL
import com.cytavel.flutter.router.registry.FRouterHandler
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostFragmentActivity
import com.cytavel.moped.platform.flutter.impl.FlutterHostDialogActivity
import com.cytavel.moped.platform.gray.GalileoGrayUtil
import com.cytavel.moped.platform.gray.IGrayCallBack
import com.idlefish.flutterboost.containers.BoostFlutterActivity

class MopedFlutterHandler : FRouterHandler {
    override fun openPage(context: Context, url: URL, requestCode: Int): Boolean {
        // Removing the entry means the params handed to the page below no longer carry the path.
        // The cast needs a String under "url", which MopedFlutterRouter puts there before opening.
        val skipFlutterUrl = url.params.remove("url") as String
        // On the first call the callback may run only after the AB test request returns, so
        // openPage does not wait for the launch.
        GalileoGrayUtil.confirmUnlockGray(object : IGrayCallBack {
            override fun onGrayResult(isGrey: Boolean) {
                if (isGrey) {
                    val intent: Intent
                    // Compared with the string "1", so a numeric 1 selects the non-transparent
                    // host.
                    if (url.params["transparent"] == "1") {
                        intent = Intent(context, FlutterHostDialogActivity::class.java)
                    } else {
                        intent = Intent(context, FlutterHostFragmentActivity::class.java)
                    }
                    intent.putExtra("url", skipFlutterUrl)
                    val serializableMap: BoostFlutterActivity.SerializableMap =
                        BoostFlutterActivity.SerializableMap()
                    // Passes the caller's map itself, with transparent, flag and any other keys
                    // still in it.
                    serializableMap.map = url.params
                    intent.putExtra("url_param", serializableMap)

                    // A requestCode of 0 means no result is wanted. A non-Activity context cannot
                    // receive a result, so it falls through to a plain start and the code is
                    // dropped.
                    if (requestCode != 0 && context is Activity) {
                        context.startActivityForResult(intent, requestCode)
                        return
                    }
                    // Starting an activity from an Application context needs a new task.
                    if (context is Application) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val flag: Any? = url.params["flag"]
                    // Only an Int is applied; a flag stored as a String, for example, is ignored.
                    if (flag is Int) {
                        intent.addFlags(flag)
                    }
                    context.startActivity(intent)
                } else {
                    val intent: Intent
                    if (url.params["transparent"] == "1") {
                        intent = Intent(context, FlutterHostDialogActivity::class.java)
                    } else {
                        intent = Intent(context, FlutterHostFragmentActivity::class.java)
                    }
                    intent.putExtra("url", skipFlutterUrl)
                    val serializableMap: BoostFlutterActivity.SerializableMap =
                        BoostFlutterActivity.SerializableMap()
                    serializableMap.map = url.params
                    intent.putExtra("url_param", serializableMap)

                    if (requestCode != 0 && context is Activity) {
                        context.startActivityForResult(intent, requestCode)
                        return
                    }
                    if (context is Application) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val flag: Any? = url.params["flag"]
                    if (flag is Int) {
                        intent.addFlags(flag)
                    }
                    context.startActivity(intent)
                }
            }
        })

        // Returns true in every case, before the launch in the callback has happened.
        return true
    }
}
