package com.cytavel.atlas.application.task.taskHub

import android.app.Application
import com.cytavel.atlas.services.TaskInitService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.startup.task.Task

/** Stores whether this start used the optimised (annotation service loader) path; the portal names its timing after it. */
class StartupOptGrayTask(val application: Application) : Task() {

    override fun run() {
        SPHandle.getInstance(application).putBoolean(getAnnotationServiceLoaderKey(), TaskInitService.isGrayEnable())
    }

    companion object {
        fun getAnnotationServiceLoaderKey(): String = "startup_annotation_service_loader"
    }
}
