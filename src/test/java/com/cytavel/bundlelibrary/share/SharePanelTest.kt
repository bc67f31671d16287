/*
 * Builds a ShareAllView, adds a ShareCoreHandler that carries a title and a URL, and clicks panel
 * items. Each result is recorded as a (type, success) pair through the handler's listener. The
 * package manager shadow installs a receiving app for one item only. The test checks both the
 * reported results and the text intent that was started.
 */
package com.cytavel.bundlelibrary.share

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.bundlelibrary.share.shareView.sharehandler.ShareCoreHandler
import com.cytavel.majia.R
import com.talrelia.ckshare.ShareInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharePanelTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun panelItemsShareThroughTheHandlerAndReportEachResultOnce() {
        val results = mutableListOf<Pair<Int, Boolean>>()
        val view = ShareAllView(app)
        // The handler shares this ShareInfo; its listener appends one (type, success) pair per
        // result.
        view.addShareItemHandler(ShareCoreHandler(app, ShareInfo().apply {
            title = "Ride"; shareUrl = "https://example.org/r"
        }).apply { setShareResultListener { type, ok -> results += type to ok } })
        val items = view.findViewById<ViewGroup>(R.id.share_item_container)
        // The container holds five share items, addressed by index below.
        assertEquals(5, items.childCount)

        // WeChat is not installed: the session share is reported as failed.
        items.getChildAt(0).performClick()
        // QQ takes the text through its send screen.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("com.tencent.mobileqq", "Send"))
        // The filter needs ACTION_SEND, the default category and text/plain so that the send
        // intent resolves to this component.
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("com.tencent.mobileqq", "Send"),
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        items.getChildAt(2).performClick()

        // The first item reports type 1 as failed and the third reports type 3 as succeeded. There
        // is one entry per click and no duplicates.
        assertEquals(listOf(1 to false, 3 to true), results)
        val sent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mobileqq", sent.`package`)
        // The shared text is the title, a space, then the URL.
        assertEquals("Ride https://example.org/r", sent.getStringExtra(Intent.EXTRA_TEXT))
    }
}
