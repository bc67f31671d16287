/*
 * Robolectric tests of the travel data page, opened through the "/user/traveldata/v2" route, plus
 * two helpers in the same package. Each page test seeds "lego.TRAVEL_DATA_V2" with modules keyed
 * by moduleKey: a scene_module listing identities and default tabs, then summary and detail
 * modules for each identity. find searches a view tree depth first for the first view of a class,
 * so tests can reach the chart and summary views inside the rvUser and rvDriver lists. Every test
 * runs on a 360dp by 3000dp screen. The last test calls toTimeCode and buildSizedUnitText
 * directly, without opening a page.
 */
package com.cytavel.userbundle.business.traveldata

import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.traveldata.view.TravelChartView
import com.cytavel.userbundle.business.traveldata.view.TravelDataShareSummaryView
import com.cytavel.userbundle.business.traveldata.view.TravelDataSummaryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class TravelDataTest {
    @get:Rule
    val gateway = SignedInGateway { EnginesActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Checks the view itself before its children and returns the first match in child order, or
     * null when nothing matches.
     */
    private fun <T : View> find(type: Class<T>, view: View): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(type, view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun routeOpensTheUserSummaryAndWeekChartAndTheSummaryShares() {
        ConfigCenterManager.init(app)
        // weekDetail is keyed by today's date as yyyyMMdd, so the week data includes the current
        // day.
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        // Only the user identity is listed, so the user list shows and the driver list stays gone.
        // driverWeekDesc is set so the test can tell that a driver title does not become the user
        // chart's title.
        gateway.standIn.state["lego.TRAVEL_DATA_V2"] = listOf(
            mapOf("moduleKey" to "scene_module", "moduleData" to mapOf("userIdentity" to listOf("user"), "userDefaultTab" to "WEEK")),
            mapOf("moduleKey" to "user_summary_module", "moduleData" to mapOf("summaryTitle" to "My year", "totalMileage" to "12.5")),
            mapOf("moduleKey" to "user_detail_module", "moduleData" to mapOf(
                "weekDesc" to "This week", "weekMileage" to "3.5", "driverWeekDesc" to "not mine",
                "weekDetail" to mapOf(today to mapOf("mileage" to "3.5"))))
        )

        HelloRouter.init()
        HelloRouter.navigate(app, "/user/traveldata/v2")
        val page = Robolectric.buildActivity(TravelDataActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.travelDataContainer) as TravelDataFragment
        val users = page.findViewById<View>(R.id.rvUser)
        // The chart title reading "This week" shows that the detail module has been bound.
        waitUntil { find(TravelChartView::class.java, users)?.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "This week" }

        assertEquals(View.VISIBLE, users.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.rvDriver).visibility)
        // On a miss, the error lists the class names of rvUser's children, to show what was drawn
        // instead.
        val chart = find(TravelChartView::class.java, users)
            ?: throw AssertionError((0 until (users as ViewGroup).childCount).joinToString { users.getChildAt(it).javaClass.simpleName })
        assertEquals("This week", chart.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("3.5", chart.findViewById<TextView>(R.id.weekMileageTv).text.toString())
        val summary = find(TravelDataSummaryView::class.java, users)
        assertEquals("12.5", summary!!.findViewById<TextView>(R.id.tvSummaryMile).text.toString())

        // The started TravelShareActivity intent is taken from the shadow application and built by
        // hand.
        fragment.shareSummary(false)
        val share = Robolectric.buildActivity(TravelShareActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The share page is expected to hold four children in its share container and the summary
        // card first in its info container, bound to the same mileage.
        assertEquals(4, share.findViewById<LinearLayout>(R.id.shareViewContainerLl).childCount)
        val card = share.findViewById<LinearLayout>(R.id.infoContainerRl).getChildAt(0)
        assertTrue(card is TravelDataShareSummaryView)
        assertEquals("12.5", card.findViewById<TextView>(R.id.tvSummaryMile).text.toString())
    }

    @Test
    fun bothIdentitiesOpenOnTheDriverAndTheUserTabSwitches() {
        ConfigCenterManager.init(app)
        // With both identities listed and driverDefaultTab MONTH, the page is expected to open on
        // the driver list with the month title.
        gateway.standIn.state["lego.TRAVEL_DATA_V2"] = listOf(
            mapOf("moduleKey" to "scene_module", "moduleData" to mapOf("userIdentity" to listOf("driver", "user"), "driverDefaultTab" to "MONTH")),
            mapOf("moduleKey" to "driver_summary_module", "moduleData" to mapOf("driverTotalMileage" to "88")),
            mapOf("moduleKey" to "driver_detail_module", "moduleData" to mapOf("driverMonthDesc" to "Driven this month")),
            mapOf("moduleKey" to "user_summary_module", "moduleData" to mapOf("totalMileage" to "12.5"))
        )
        HelloRouter.init()
        HelloRouter.navigate(app, "/user/traveldata/v2")
        val page = Robolectric.buildActivity(TravelDataActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val drivers = page.findViewById<View>(R.id.rvDriver)
        // Reads the summary mileage from whichever list is passed in, or null until a summary view
        // is bound there.
        val mile = { list: View -> find(TravelDataSummaryView::class.java, list)?.findViewById<TextView>(R.id.tvSummaryMile)?.text?.toString() }
        waitUntil { find(TravelChartView::class.java, drivers)?.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Driven this month" }
        assertEquals("88", mile(drivers))
        assertEquals(View.VISIBLE, drivers.visibility)

        // Tapping tvUser is expected to show the user list and hide the driver list.
        page.findViewById<View>(R.id.tvUser).performClick()
        val users = page.findViewById<View>(R.id.rvUser)
        waitUntil { mile(users) == "12.5" }
        assertEquals("12.5", mile(users))
        assertEquals(View.GONE, drivers.visibility)
    }

    @Test
    fun shareTypeTakesTheFirstTitleKeywordAndOnlyOneUnitShrinks() {
        val fragment = TravelDataFragment()
        // Titles with a known keyword map to a code, here "0" and "4". A title without one, or
        // null, gives an empty string.
        assertEquals("0", fragment.toTimeCode("最远也最早"))
        assertEquals("4", fragment.toTimeCode("最多减排的一天"))
        assertEquals("", fragment.toTimeCode("普通的一天"))
        assertEquals("", fragment.toTimeCode(null))
        // Lists the start index of each AbsoluteSizeSpan in the text.
        val spans = { text: SpannableString -> text.getSpans(0, text.length, AbsoluteSizeSpan::class.java).map { text.getSpanStart(it) } }
        // In "1k2w" only the unit at index 3 gets a size span, not the "k" at 1. "1k" gets one at
        // 1, and "12" with no unit gets none.
        assertEquals(listOf(3), spans(buildSizedUnitText("1k2w", 10)))
        assertEquals(listOf(1), spans(buildSizedUnitText("1k", 10)))
        assertEquals(emptyList<Int>(), spans(buildSizedUnitText("12", 10)))
    }
}
