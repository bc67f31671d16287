/*
 * Keeps weak references to the pages of one real-name flow so that finishAll can close them
 * together. The single shared instance guards its list with @Synchronized.
 */
package com.cytavel.userbundle.business.autonym

import android.app.Activity
import java.lang.ref.WeakReference

/** The pages of one real-name flow, closed together once it ends. */
class AutonymStackManager private constructor() {

    private val pages = ArrayList<WeakReference<Activity>>()

    @Synchronized
    fun addActivity(activity: Activity) {
        pages.add(WeakReference(activity))
    }

    @Synchronized
    fun finishAll() {
        // Pages already collected or already finishing are skipped. The list is then emptied so
        // the next flow starts with no pages.
        pages.mapNotNull { it.get() }.filter { !it.isFinishing }.forEach { it.finish() }
        pages.clear()
    }

    companion object {
        private val instance = AutonymStackManager()

        @JvmStatic
        fun getInstance(): AutonymStackManager = instance
    }
}
