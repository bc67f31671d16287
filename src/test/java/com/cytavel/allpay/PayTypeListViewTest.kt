/*
 * Binds two rows to PayTypeListView with the value 2 and lays the view out 1080 px wide so the
 * RecyclerView creates its row views. It checks that the balance row shows its shortfall text with
 * 2, hides its check mark and ignores clicks. The Alipay row shows its recommend label and reports
 * its code when clicked, and the close icon reports close.
 */
package com.cytavel.allpay

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.view.PayTypeListView
import com.cytavel.majia.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayTypeListViewTest {

    @Test
    fun balanceRowShortOfFundsCannotBeChosen() {
        val view = PayTypeListView(RuntimeEnvironment.getApplication())
        val events = ArrayList<String>()
        view.setTypeListChangeListener(object : PayTypeListView.TypeListChangeListener {
            override fun onTypeChange(type: String) {
                events.add(type)
            }

            override fun onBack() {
                events.add("back")
            }

            override fun onClose() {
                events.add("close")
            }
        })
        view.setDatas(listOf(
            PayTypeBean().apply { channelCode = "001"; payChannel = "支付宝"; isCheck = true },
            PayTypeBean().apply { channelCode = "003"; payChannel = "余额" }
        ), "2", false)
        // Without a measure and layout pass the RecyclerView would have no child rows to inspect.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        val rows = view.findViewById<RecyclerView>(R.id.type_recyclerview)!!
        val balanceRow = rows.getChildAt(1)
        assertEquals("余额不足（2元）", balanceRow.findViewById<TextView>(R.id.pay_item_title_tv)!!.text.toString())
        assertEquals(View.GONE, balanceRow.findViewById<View>(R.id.check_iv)!!.visibility)
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.ali_recommend_tv)!!.visibility)
        // The balance row's click adds nothing, so the events hold only 001 from the first row and
        // close.
        balanceRow.performClick()
        rows.getChildAt(0).performClick()
        view.findViewById<View>(R.id.close_iv)!!.performClick()
        assertEquals(listOf("001", "close"), events)
    }
}
