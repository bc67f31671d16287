/*
 * Covers the help-and-advice flow: picking a business, choosing tags, writing text, and sending it
 * to a local gateway whose suggestions list the tests read. setUp loads the account actions,
 * initialises the database and fetch layer, points requests at standIn.url and sets a token;
 * tearDown stops the gateway and clears the token. next takes the activity that a page just
 * started, checks its class and creates it, so the test moves page by page along the app's own
 * intents. submit clicks the top bar's right action view, read from a declared field by
 * reflection.
 */
package com.cytavel.userbundle

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserAccountActions
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.feedback.FeedbackNewActivity
import com.cytavel.userbundle.business.feedback.SelectBusinessActivity
import com.cytavel.userbundle.screenshot.HelpAndAdviseActivity
import com.google.android.flexbox.FlexboxLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserAccountActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        // A wrong class fails here, before anything is created.
        assertEquals(type.name, intent.component!!.className)
        // Created only: BaseActivity.onResume calls UMeng, whose jar does not verify on the JVM.
        return Robolectric.buildActivity(type, intent).create().get()
    }

    private fun submit(page: FeedbackNewActivity) {
        val topBar = page.findViewById<TopBar>(R.id.topBar)
        (TopBar::class.java.getDeclaredField("rightActionView").apply { isAccessible = true }.get(topBar) as View).performClick()
    }

    @Test
    fun adviceFromThePickedBusinessIsSent() {
        val help = Robolectric.buildActivity(HelpAndAdviseActivity::class.java, Intent(app, HelpAndAdviseActivity::class.java)).create().get()
        help.findViewById<View>(R.id.adviseLayout).performClick()
        val select = next(help, SelectBusinessActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        // The business list loads from the gateway; its three items include the header row that
        // the click below skips.
        waitUntil { list.adapter!!.itemCount == 3 }
        // Measure and layout make the view holders exist for findViewHolderForAdapterPosition.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // row under the header: bike

        val form = next(select, FeedbackNewActivity::class.java)
        // The picked business name is carried over to the form.
        assertEquals("单车", form.findViewById<TextView>(R.id.tvBizName).text.toString())
        val tags = form.findViewById<FlexboxLayout>(R.id.flexBox)
        // Four tags are shown; the second and fourth are clicked, and they are sent comma-joined
        // in that order.
        assertEquals(4, tags.childCount)
        tags.getChildAt(1).performClick()
        tags.getChildAt(3).performClick()
        form.findViewById<EditText>(R.id.etInput).setText("扫码后车锁没开")
        submit(form)
        waitUntil { standIn.state["suggestions"] != null }

        @Suppress("UNCHECKED_CAST")
        val sent = (standIn.state["suggestions"] as List<Map<String, Any?>>).single()
        // businessType 1 belongs to the bike row picked above.
        assertEquals(1, sent["businessType"])
        assertEquals("计费,其他", sent["contentTag"])
        assertEquals("扫码后车锁没开", sent["content"])
    }

    @Test
    fun shortAdviceIsNotSentAndImagesGoAsUploadedUrls() {
        // Type 2 is passed with an empty name.
        val intent = Intent(app, FeedbackNewActivity::class.java).putExtra("business_type", 2).putExtra("business_name", "")
        val form = Robolectric.buildActivity(FeedbackNewActivity::class.java, intent).create().get()
        // No tags passed: name and tags come from the server.
        waitUntil { form.findViewById<TextView>(R.id.tvBizName).text.isNotEmpty() }
        assertEquals("顺风车", form.findViewById<TextView>(R.id.tvBizName).text.toString())
        assertEquals(2, form.findViewById<FlexboxLayout>(R.id.flexBox).childCount)

        form.findViewById<EditText>(R.id.etInput).setText("太慢")
        submit(form)
        // Idling the main looper runs any posted work, so the null suggestions show the
        // two-character text was refused before sending.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(standIn.state["suggestions"])

        // A temp file serves as the image; the gateway answers the upload with a URL, and the
        // request carries that URL instead of the path.
        form.addImage(java.io.File.createTempFile("shot", ".jpg").path)
        form.findViewById<EditText>(R.id.etInput).setText("司机迟到很久")
        submit(form)
        waitUntil { standIn.state["suggestions"] != null }
        @Suppress("UNCHECKED_CAST")
        val sent = (standIn.state["suggestions"] as List<Map<String, Any?>>).single()
        assertEquals(listOf("https://img.stand-in/1.jpg"), sent["imageUrls"])
        // No tag was clicked, so contentTag is sent as an empty string, not null.
        assertEquals("", sent["contentTag"])
        // The counter shows the current text length out of 280, so the six-character text gives
        // 6/280.
        assertTrue(form.findViewById<TextView>(R.id.tvInputCounter).text.toString() == "6/280")
    }
}
