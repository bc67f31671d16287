package com.cytavel.atlas.application.task.asyn

import android.app.Application
import com.cytavel.publicbundle.observer.model.AppState
import com.cytavel.startup.task.MainTask

/** Registers the activity-lifecycle watcher that tells the app whether it is in the foreground and which page is on top. */
class ActivityLifecycleTask : MainTask() {

    override fun run() {
        AppState.getInstance().init(mContext as Application)
    }
}
