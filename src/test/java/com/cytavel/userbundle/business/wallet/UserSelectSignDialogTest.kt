/*
 * Shows UserSelectSignDialog over a bare AppCompatActivity with two sign channels and a title,
 * then lays out its channel list. Tapping the second row reports that channel's code through
 * channelSelectedCallback and leaves the dialog showing.
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.UserSelectSignDialog
import com.cytavel.userbundle.business.wallet.withhold.model.entity.SignChannelItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserSelectSignDialogTest {

    @Test
    fun pickingAChannelReportsItsCodeAndKeepsTheDialogOpen() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // The first channel has a drawable and the second passes 0, so rows with and without an
        // icon are both bound; the third argument is the title expected in tvTitle.
        val dialog = UserSelectSignDialog(activity, listOf(
            SignChannelItem("支付宝", "alipay", R.drawable.platb_top_bar_back), SignChannelItem("微信支付分", "wxpayScore", 0)), "单车月卡")
        val picked = ArrayList<String>()
        dialog.channelSelectedCallback = { picked.add(it) }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.channelList)
        // measure(0, 0) passes UNSPECIFIED specs, then a 1080 by 1920 layout creates the row
        // holders, and idling the main looper runs any work the list posted.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("单车月卡", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is the second channel, so its code, "wxpayScore", is the only value reported.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("wxpayScore"), picked)
        assertEquals(true, dialog.isShowing)
    }
}
