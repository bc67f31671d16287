/*
 * Checks that imReceiver exposes ImManager's events as a flow while it is collected. Calling
 * onImMessage and onConversationDeleted yields three items: the message, a count change, and the
 * deleted conversation's user. Nothing is heard after collection is cancelled.
 */
package com.cytavel.imbundle

import com.cytavel.eco.im.ImReceiveData
import com.cytavel.eco.im.imReceiver
import com.cytavel.imbundle.db.table.ImMessage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ImReceiverTest {
    @Test
    fun imReceiverHearsTheImModuleUntilCollectionStops() = runBlocking {
        val heard = mutableListOf<ImReceiveData>()
        // UNDISPATCHED starts collecting at once on this thread, up to its first suspension.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { imReceiver().collect { heard.add(it) } }
        // The yields give the collector turns to settle before events are sent.
        repeat(3) { yield() }
        val message = ImMessage().apply { msgId = "m1" }
        ImManager.onImMessage(message)
        ImManager.onConversationDeleted("u2")
        repeat(3) { yield() }
        job.cancel()
        job.join()
        // Sent after cancel and join, so it must not reach the list.
        ImManager.onImMessage(ImMessage())
        assertEquals(3, heard.size)
        assertSame(message, (heard[0] as ImReceiveData.ImMsg).message)
        assertSame(ImReceiveData.ImMsgCountChanged, heard[1])
        assertEquals("u2", (heard[2] as ImReceiveData.ImConversationDelete).targetUserId)
    }
}
