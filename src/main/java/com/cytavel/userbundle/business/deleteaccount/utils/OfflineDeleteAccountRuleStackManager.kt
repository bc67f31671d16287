/*
 * Process-wide singleton that holds the open signed-out deletion screens and the page callback
 * that began the flow. clear drops the screens and the callback in one step.
 */
package com.cytavel.userbundle.business.deleteaccount.utils

import android.app.Activity
import com.carkey.hybrid.JsCallbackHandler

/** The open signed-out deletion screens and the page call that opened them. */
class OfflineDeleteAccountRuleStackManager private constructor() {

    private val activities = ArrayList<Activity>()
    private var callbackHandler: JsCallbackHandler? = null
    private var callbackId: String? = null

    fun addActivity(activity: Activity) {
        // Screens stay referenced until clear runs; nothing here removes a single one.
        activities.add(activity)
    }

    fun register(handler: JsCallbackHandler?, key: String?, callbackId: String?) {
        callbackHandler = handler
        this.callbackId = callbackId
    }

    fun clear() {
        activities.clear()
        callbackHandler = null
        callbackId = null
    }

    companion object {
        private val instance = OfflineDeleteAccountRuleStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
