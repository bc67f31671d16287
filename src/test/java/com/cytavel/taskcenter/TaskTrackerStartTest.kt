package com.cytavel.taskcenter

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.taskcenter.reports.HBTaskTracker
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.talrelia.ckubt.UBTEventRecorder
import com.talrelia.ckubt.UbtLogListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Event logging as the start sets it up: a task-centre report is recorded on the main thread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class TaskTrackerStartTest {

    @Test
    fun aTaskErrorIsRecordedAfterTheStart() {
        val recorded = ArrayList<String>()
        UBTEventRecorder.getInstance().addUbtLogListener(UbtLogListener { _, log -> recorded.add(log.entityMata.metric) })
        HBTaskTracker(HBTaskRequest(TaskParams.Builder().withSceneName("ride_home").withPageId("p1").build())).trackError(IllegalStateException("no task"))
        assertEquals(listOf("task_error"), recorded)
    }
}
