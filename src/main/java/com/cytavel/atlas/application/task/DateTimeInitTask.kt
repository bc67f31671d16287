package com.cytavel.atlas.application.task

import com.cytavel.startup.task.Task

/** Dates are formatted with the device clock (DateTimeUtils); the task keeps its place in the start graph. */
class DateTimeInitTask : Task() {

    override fun run() {
    }
}
