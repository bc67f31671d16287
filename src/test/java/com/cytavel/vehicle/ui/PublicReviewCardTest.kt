/*
 * Tests bind PublicReviewPosAndNagView and PublicReviewPosAndNagTextView to a PublicReviewView
 * host. The host runs its work on MainScope and records every answer callback. A tap sends the
 * chosen ChooseInfo's own index to GatewayStandIn, which keeps it under "reviewAnswers". waitFor
 * pumps the main looper so MainScope's work and the callback complete.
 */
package com.cytavel.vehicle.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.publicreview.model.entity.ChooseInfo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.publicreview.view.PublicReviewPosAndNagTextView
import com.cytavel.vehicle.ui.publicreview.view.PublicReviewPosAndNagView
import com.cytavel.vehicle.ui.publicreview.view.PublicReviewView
import kotlinx.coroutines.MainScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PublicReviewCardTest {
    /**
     * A new standIn per test instance, stopped in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Polls for up to 10000 ms, idling the main looper and sleeping 10 ms each round; a timeout is
     * left to the assertions.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The cards' host on the gateway stand-in, noting each answer it is told of. */
    private fun host(answered: MutableList<Pair<Int, String?>>): PublicReviewView {
        VehicleActions.load()
        val app = RuntimeEnvironment.getApplication()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        return PublicReviewView(app).apply {
            coroutine = MainScope()
            afterAnswerCallback = { index, qid -> answered.add(index to qid) }
        }
    }

    /** A tap sends the choice's own index; once accepted the card shows the feedback and tells its host. */
    @Test
    fun answeringACardSendsTheChoiceAndTellsTheHost() {
        val app = RuntimeEnvironment.getApplication()
        val answered = ArrayList<Pair<Int, String?>>()
        val host = host(answered)
        // The two choices carry indexes 3 and 7, not positions 0 and 1, and the "not" side shows
        // the second one.
        val review = ReviewInfoEntity(bizType = "hitch", orderGuid = "o1", qid = "q1", desc = "司机准时吗？",
            chooses = listOf(ChooseInfo(3, null, "准时"), ChooseInfo(7, null, "不准时")))
        val card = PublicReviewPosAndNagView(app).apply { setData(host, review, "ecotaxi") }
        assertEquals("不准时", card.findViewById<TextView>(R.id.tvTextNot).text)
        card.findViewById<View>(R.id.llSelectNot).performClick()
        waitFor { answered.isNotEmpty() }
        // The tap on the "not" side sends index 7, not position 1, together with the card's qid.
        assertEquals(listOf(7 to "q1"), answered)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.llFeedback).visibility)
        val sent = (standIn.state["reviewAnswers"] as List<*>).single() as Map<*, *>
        // Exactly one answer reaches standIn, with the order's guid and selectIndex 7.
        assertEquals(listOf("o1", 7), listOf(sent["orderGuid"], sent["selectIndex"]))

        val text = PublicReviewPosAndNagTextView(app).apply {
            // selectIndex 3 is already set, so the card shows the result for choice 3's text and
            // hides the yes option.
            setData(host, ReviewInfoEntity(qid = "q2", desc = "车内整洁吗？", chooses = review.chooses, selectIndex = 3))
        }
        assertEquals("已选 「准时」", text.findViewById<TextView>(R.id.tvResult).text)
        assertEquals(View.GONE, text.findViewById<View>(R.id.tvYes).visibility)
    }

    /** A card given a second question answers with that question's choice indexes. */
    @Test
    fun aReusedCardSendsTheCurrentQuestionsChoice() {
        val app = RuntimeEnvironment.getApplication()
        val answered = ArrayList<Pair<Int, String?>>()
        val host = host(answered)
        val card = PublicReviewPosAndNagView(app)
        card.setData(host, ReviewInfoEntity(qid = "q1", desc = "司机准时吗？",
            chooses = listOf(ChooseInfo(3, null, "准时"), ChooseInfo(7, null, "不准时"))), "hitch")
        // The second setData replaces the first question, so the tap must use q2's choices.
        card.setData(host, ReviewInfoEntity(qid = "q2", desc = "车内整洁吗？",
            chooses = listOf(ChooseInfo(5, null, "整洁"), ChooseInfo(9, null, "不整洁"))), "hitch")
        card.findViewById<View>(R.id.llSelectNot).performClick()
        waitFor { answered.isNotEmpty() }
        // The "not" side now sends 9, q2's second index, with qid q2.
        assertEquals(listOf(9 to "q2"), answered)
    }
}
