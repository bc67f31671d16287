package com.cytavel.atlas.application.task

import android.app.Application
import com.cytavel.startup.task.Task

/** Announcements are loaded by the pages that show them (AnnouncementView); the task keeps its place in the start graph. */
class AnnouncementTask(val application: Application) : Task() {

    override fun run() {
    }
}
