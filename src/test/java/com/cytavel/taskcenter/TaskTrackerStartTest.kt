package com.cytavel.taskcenter

import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.taskcenter.reports.HBTaskTracker
import com.cytavel.taskcenter.service.request.HBTaskRequest
import com.talrelia.ckubt.UBTEventRecorder
import com.talrelia.ckubt.UbtLogListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Event logging as the start sets it up: the recorder has its context before any event, and a task-centre report made
 * on another thread is recorded (a recorder set up only at the first event is marked set up before it has its context,
 * and an event from another thread coming in between fails on that).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class TaskTrackerStartTest {

    @Test
    fun theStartSetsTheRecorderUpBeforeAnyEventAndATaskErrorFromAnotherThreadIsRecorded() {
        assertTrue("set up by the start", UBTEventRecorder.getInstance().isHasInit)
        val recorded = CopyOnWriteArrayList<String>()
        UBTEventRecorder.getInstance().addUbtLogListener(UbtLogListener { _, log -> recorded.add(log.entityMata.metric) })
        val tracker = HBTaskTracker(HBTaskRequest(TaskParams.Builder().withSceneName("ride_home").withPageId("p1").build()))
        thread { tracker.trackError(IllegalStateException("no task")) }.join(10000)
        assertEquals(listOf("task_error"), recorded)
    }
}
