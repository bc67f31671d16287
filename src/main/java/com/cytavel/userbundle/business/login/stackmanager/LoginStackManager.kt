package com.cytavel.userbundle.business.login.stackmanager

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The pages of one sign-in or recovery flow, kept by simple class name (one each), so the whole
 * flow can be closed once it is done.
 */
class LoginStackManager private constructor() {

    private val pages = LinkedHashMap<String, WeakReference<Activity>>()

    @Synchronized
    fun addActivity(activity: Activity) {
        pages[activity.javaClass.simpleName] = WeakReference(activity)
    }

    @Synchronized
    fun removeActivity(name: String) {
        pages.remove(name)
    }

    /** Finishes every page still open and forgets them. */
    @Synchronized
    fun finishAll() {
        pages.values.mapNotNull { it.get() }.filter { !it.isFinishing }.forEach { it.finish() }
        pages.clear()
    }

    companion object {
        private val instance = LoginStackManager()

        @JvmStatic
        fun getInstance(): LoginStackManager = instance
    }
}
