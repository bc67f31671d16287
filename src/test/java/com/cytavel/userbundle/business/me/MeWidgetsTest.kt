/*
 * Checks two Me-page widgets built straight from the application context. For MeVipRemindView it
 * checks the filled-in, coloured reminder text and the button label. For MultiLineGridView it
 * checks that every entry is bound and that a tap hands back the tapped entry.
 */
package com.cytavel.userbundle.business.me

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import com.cytavel.userbundle.business.me.model.entity.MeVipInfo
import com.cytavel.userbundle.business.me.view.MeVipRemindView
import com.cytavel.userbundle.business.me.view.MultiLineGridView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MeWidgetsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun vipRemindColoursEachFilledSlotAndLabelsTheButton() {
        val view = MeVipRemindView(context)
        // Each %s takes the next of frontFormatArgs and the colour at the same index in
        // frontFormatColour; defaultDesc is appended after the formatted text.
        view.bindData(MeVipInfo(openVip = false, frontFormatDesc = "省%s元，再领%s", frontFormatArgs = listOf("5", "券包"),
            frontFormatColour = listOf("#FF2600", "#0088FF"), defaultDesc = "！"))
        val text = view.findViewById<TextView>(R.id.tv_remind_content).text as Spanned
        assertEquals("省5元，再领券包！", text.toString())
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java).sortedBy { text.getSpanStart(it) }
        // In "省5元，再领券包！", "5" spans 1 to 2 and "券包" spans 6 to 8, with the ends exclusive; sorting
        // by start pairs each span with its argument.
        assertEquals(listOf(1 to 2, 6 to 8), spans.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        assertEquals(Color.parseColor("#0088FF"), spans[1].foregroundColor)
        assertEquals("去领取", view.findViewById<TextView>(R.id.btnAction).text.toString())
        // openVip true switches the button from 去领取 to 去使用, even though no description is given.
        view.bindData(MeVipInfo(openVip = true))
        assertEquals("去使用", view.findViewById<TextView>(R.id.btnAction).text.toString())
    }

    @Test
    fun gridBindsEveryEntryAndHandsTheTappedOne() {
        val grid = MultiLineGridView(context)
        var tapped: GridInfo? = null
        grid.onItemClickListener = { tapped = it }
        grid.setData(listOf(GridInfo("钱包"), GridInfo("卡券", scriptUrl = "https://x/badge.png")))
        // Plain ints used as measure specs have no mode bits, so they act as UNSPECIFIED specs of
        // 1080 and 2000.
        grid.measure(1080, 2000)
        grid.layout(0, 0, 1080, 2000)
        assertEquals(2, grid.childCount)
        // Position 1 holds the second entry, the one that has a scriptUrl.
        val second = grid.findViewHolderForAdapterPosition(1) as RecyclerView.ViewHolder
        assertEquals("卡券", second.itemView.findViewById<TextView>(R.id.tv_item_text).text.toString())
        second.itemView.performClick()
        assertEquals("卡券", tapped?.mainTitle)
    }
}
