/*
 * Checks that actions registered under IActionUpdateConfiguration run only after
 * AfterHomeFinishTrigger fires, and that the app registers its own after-home actions. Plain and
 * Urgent record their names in a shared synchronized list and count down a latch of two, so the
 * first test can wait for both; Urgent also carries IActionPriority. The second test checks that
 * StartupUbtAction empties the task timing list.
 */
package com.cytavel.atlas.application.task

import android.content.Context
import com.cytavel.actionqueue.IActionPriority
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration
import com.cytavel.actionqueue.trigger.AfterHomeFinishTrigger
import com.cytavel.atlas.application.task.delaytask.StartupUbtAction
import com.cytavel.router.HelloRouter
import com.cytavel.startup.TaskDispatcher
import com.cytavel.startup.util.TaskUbtBean
import com.cytavel.startup.util.TaskUbtList
import com.sankuai.waimai.router.service.ServiceLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DelayActionQueueInitTaskTest {

    companion object {
        /**
         * In the companion so the instances made by the service loader can reach it; the list is
         * synchronized because the actions add to it while the test thread reads it.
         */
        val ran: MutableList<String> = Collections.synchronizedList(mutableListOf())
        val done = CountDownLatch(2)
    }

    class Plain : IActionUpdateConfiguration {
        override fun asyncUpdateConfiguration(context: Context) { ran.add("plain"); done.countDown() }
    }

    class Urgent : IActionUpdateConfiguration, IActionPriority {
        override fun asyncUpdateConfiguration(context: Context) { ran.add("urgent"); done.countDown() }
    }

    @Test
    fun afterHomeActionsWaitForTheTrigger() {
        ServiceLoader.put(IActionUpdateConfiguration::class.java, "plain", Plain::class.java, false)
        ServiceLoader.put(IActionUpdateConfiguration::class.java, "urgent", Urgent::class.java, false)
        val dispatcher = TaskDispatcher.create(RuntimeEnvironment.getApplication(), false)
        // The dispatcher runs the queue init task and the router task. await returns once they
        // finish, and the extra 100 ms gives any action that did start time to show up in ran.
        dispatcher.addTask(DelayActionQueueInitTask()).addTask(UriRouterTask(false, "pro"))
        dispatcher.start()
        dispatcher.await()
        Thread.sleep(100)
        assertTrue(ran.isEmpty())

        AfterHomeFinishTrigger().trigger()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Only the sets are compared, so the order between the urgent and the plain action is not
        // checked.
        assertEquals(setOf("urgent", "plain"), ran.toSet())
    }

    @Test
    fun theAppRegistersItsAfterHomeActionsAndTheLastReportsTheStartupDurations() {
        val actions = HelloRouter.getServices(IActionUpdateConfiguration::class.java)
        assertTrue(actions.map { it.javaClass.simpleName }.containsAll(
            listOf("HotFixAction", "SyncManagerAction", "FaceAuthAction", "StartupUbtAction", "DateTimeInitAction")))
        // Queues one SNInitTask timing of 12; running StartupUbtAction must take it, which leaves
        // takeAll empty.
        TaskUbtList.getInstance().addTaskUbt("SNInitTask", "12", TaskUbtBean.TASK_PHASE_APP_START, "task")
        actions.first { it is StartupUbtAction }.asyncUpdateConfiguration(RuntimeEnvironment.getApplication())
        assertTrue(TaskUbtList.getInstance().takeAll().isEmpty())
    }
}
