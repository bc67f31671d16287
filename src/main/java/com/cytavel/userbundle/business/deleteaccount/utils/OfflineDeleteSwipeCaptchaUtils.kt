/*
 * Tells whether an activity is gone: null, finishing and destroyed all count as finished.
 */
package com.cytavel.userbundle.business.deleteaccount.utils

import android.app.Activity

object OfflineDeleteSwipeCaptchaUtils {

    fun isActivityFinished(activity: Activity?) = activity == null || activity.isFinishing || activity.isDestroyed

    fun isContextValid(activity: Activity?) = !isActivityFinished(activity)
}
