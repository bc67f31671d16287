package com.cytavel.advertbundle.model

import android.content.Context
import com.cytavel.advertbundle.AdvActivityCenter
import java.lang.ref.WeakReference

/** A page subscribed to the activity centre: its callback, its context (held weakly) and its business info. */
class MsgPageModel {
    var callback: AdvActivityCenter.ActivityCenterCallback? = null
    var context: WeakReference<Context>? = null
    var businessInfo: Map<String, String>? = null
}
