/*
 * Checks that the startup dispatcher runs tasks after the tasks they list in dependsOn, and that
 * await returns once the tasks marked needWait are done. Four inner task classes write to one
 * shared log: Db, Net after Db with a 50 ms sleep, Ads after Net, and Failing, which throws. The
 * tasks are added as Ads, Net, Db, so the expected order db, net, ads comes from the dependency
 * links and not from the order they were added.
 */
package com.cytavel.startup

import com.cytavel.startup.task.MainTask
import com.cytavel.startup.task.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {

    /**
     * Wrapped with Collections.synchronizedList so appends from any thread the dispatcher uses do
     * not race; the assertion compares a toList snapshot.
     */
    private val log: MutableList<String> = Collections.synchronizedList(mutableListOf())

    inner class Db : MainTask() {
        override fun run() { log.add("db") }
    }
    inner class Net : Task() {
        override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(Db::class.java)
        override fun needWait() = true
        override fun run() { Thread.sleep(50); log.add("net") }
    }
    inner class Ads : MainTask() {
        override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(Net::class.java)
        override fun run() { log.add("ads") }
    }
    inner class Failing : Task() {
        override fun needWait() = true
        /**
         * Failing is marked needWait and throws, so await still has to return after a failed task;
         * it logs nothing, so the log is unchanged.
         */
        override fun run() { throw IllegalStateException("boom") }
    }

    @Test
    fun tasksRunAfterTheirDependenciesAndAwaitWaitsForMarkedOnes() {
        val dispatcher = TaskDispatcher.create(RuntimeEnvironment.getApplication(), false)
        dispatcher.addTask(Ads()).addTask(Net()).addTask(Db()).addTask(Failing())
        dispatcher.start()
        dispatcher.await()
        assertEquals(listOf("db", "net", "ads"), log.toList())
        assertTrue(TaskDispatcher.getApplication() === RuntimeEnvironment.getApplication())
    }
}
