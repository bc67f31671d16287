/*
 * Tests refresh HMUIItineraryCardView with HMUIItineraryCardViewState values and check which child
 * views are shown. They also refresh HMUIDepartureAndDestinationView with a failed and then a
 * successful location state. Each check reads visibility or text straight after refresh, with no
 * looper pumping.
 */
package com.cytavel.vehicle.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.widget.HMUIDepartureAndDestinationView
import com.cytavel.vehicle.ui.widget.HMUIDepartureAndDestinationView.DepartureAndDestinationData
import com.cytavel.vehicle.ui.widget.HMUIItineraryCardView
import com.cytavel.vehicle.ui.widget.HMUIItinerarySimilarityCardView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HMUIItineraryCardTest {
    /**
     * The app theme is set before any view is built, so theme attributes in the inflated layouts
     * resolve.
     */
    private val app = RuntimeEnvironment.getApplication().apply { setTheme(R.style.AppTheme) }

    /** Empty texts hide their views, the divider needs both details, tags show beside the title; a child card goes below. */
    @Test
    fun itineraryCardShowsWhatItsStateHolds() {
        val card = HMUIItineraryCardView(app)
        // The subtitle and destination are empty, there is no click listener, and there are two
        // right-hand tags.
        card.refresh(HMUIItineraryCardView.HMUIItineraryCardViewState("今天 08:00", "", "人民广场", "", mainRightTags = listOf("顺路", "拼")))
        assertEquals(View.GONE, card.findViewById<View>(R.id.subTitle).visibility)
        // The divider needs both details, and the destination here is empty.
        assertEquals(View.GONE, card.findViewById<View>(R.id.dividingLine).visibility)
        // No click listener is given, so the arrow stays hidden; the second refresh adds one and
        // shows it.
        assertEquals(View.GONE, card.findViewById<View>(R.id.arrow).visibility)
        // One child in tipsLayout per tag.
        assertEquals(2, card.findViewById<LinearLayout>(R.id.tipsLayout).childCount)

        val similar = HMUIItinerarySimilarityCardView(app)
        card.refresh(HMUIItineraryCardView.HMUIItineraryCardViewState("今天 08:00", "3人", "人民广场", "虹桥站",
            itemClickListener = View.OnClickListener {}, childViews = listOf(similar)))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.dividingLine).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.arrow).visibility)
        // With no tags in this state, tipsLayout is hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tipsLayout).visibility)
        // The child card goes into a container whose parent is the card itself.
        assertEquals(card, similar.parent.parent)
    }

    @Test
    fun childCardsShowAgainAfterARefreshWithoutThem() {
        val card = HMUIItineraryCardView(app)
        card.refresh(HMUIItineraryCardView.HMUIItineraryCardViewState("今天 08:00", "", "人民广场", "", childViews = listOf(View(app))))
        // This refresh has no child views and hides their container; the next refresh must show it
        // again.
        card.refresh(HMUIItineraryCardView.HMUIItineraryCardViewState("今天 08:00", "", "人民广场", ""))
        val child = View(app)
        card.refresh(HMUIItineraryCardView.HMUIItineraryCardViewState("今天 08:00", "", "人民广场", "", childViews = listOf(child)))
        assertEquals(View.VISIBLE, (child.parent as View).visibility)
    }

    @Test
    fun departureWithoutAFixShowsOnlyTheMessage() {
        val view = HMUIDepartureAndDestinationView(app)
        view.refresh(DepartureAndDestinationData().apply {
            departureState = DepartureAndDestinationData.State(DepartureAndDestinationData.State.LOCATION_FAIL, "定位失败")
        })
        // On a failed fix, the state's message takes the prefix's place and the address is hidden.
        assertEquals("定位失败", view.findViewById<TextView>(R.id.tvStartPrefix).text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.tvStartAddress).visibility)
        view.refresh(DepartureAndDestinationData().apply {
            departureState = DepartureAndDestinationData.State(DepartureAndDestinationData.State.LOCATION_SUCCESS, "人民广场")
        })
        // On success the prefix returns to its fixed text, and the address arrow shows.
        assertEquals("你将从", view.findViewById<TextView>(R.id.tvStartPrefix).text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivStartAddressArrow).visibility)
    }
}
