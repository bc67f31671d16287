/*
 * Binds FinanceAssertInfo into a standalone MoneyView to check the borrow entry. When the first
 * argument is true the entry is shown with a styled amount and a badge; tapping it reports only
 * "borrow" and hides the badge. A fresh view given false hides both the entry and the badge, even
 * with a badge url present.
 */
package com.cytavel.userbundle.business.wallet

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.home.b.view.MoneyView
import com.cytavel.userbundle.business.wallet.home.model.entity.FinanceAssertInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MoneyViewTest {

    @Test
    fun borrowEntryFollowsTheFinanceStatusAndItsBadgeShowsUntilTapped() {
        val context = RuntimeEnvironment.getApplication()
        // Built straight from the application context with no attributes, so no activity or layout
        // file is involved.
        val view = MoneyView(context, null)
        // Collects the names of the callbacks fired, so the test can check that the borrow tap
        // alone reported.
        val clicks = ArrayList<String>()
        view.setOnClickListener(object : MoneyView.OnClickListener {
            override fun onBalanceDetailClick(view: View) { clicks.add("balance") }
            override fun onRedPacketClick(view: View) { clicks.add("redPacket") }
            override fun onWalletBorrowMoneyClick(view: View) { clicks.add("borrow") }
        })
        view.displayFinance(FinanceAssertInfo(true, "5万", "可借额度", "https://img.example/badge.png"))
        val borrow = view.findViewById<View>(R.id.borrowMoney)
        assertEquals(View.VISIBLE, borrow.visibility)
        val amount = view.findViewById<TextView>(R.id.borrowText).text
        // Only checks that the amount text is Spanned with at least one span of any kind, not
        // which style it has.
        assertTrue(amount is Spanned && amount.getSpans(0, amount.length, Any::class.java).isNotEmpty())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.borrowBadgeIv).visibility)

        borrow.performClick()
        assertEquals(listOf("borrow"), clicks)
        // The badge hides right after the tap on this same view.
        assertEquals(View.GONE, view.findViewById<View>(R.id.borrowBadgeIv).visibility)
        // A second view starts from its own state; with false the entry and its badge stay hidden
        // although a badge url is given.
        val again = MoneyView(context, null)
        again.displayFinance(FinanceAssertInfo(false, "3000", "", "https://img.example/badge.png"))
        assertEquals(View.GONE, again.findViewById<View>(R.id.borrowMoney).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.borrowBadgeIv).visibility)
    }
}
