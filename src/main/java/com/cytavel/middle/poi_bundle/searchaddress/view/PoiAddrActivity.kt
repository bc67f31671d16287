/*
 * Flutter host screen that, while registered on the default EventBus, reruns its pause and resume
 * handlers on a "restart" string event.
 */
package com.cytavel.middle.poi_bundle.searchaddress.view

import android.os.Bundle

import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PoiAddrActivity : FlutterHostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restart(tag: String) {
        // Any String posted to the bus arrives here on the main thread; other tags are ignored.
        if (tag == "restart") {
            super.onPause();
            super.onResume();
        }
    }
}
