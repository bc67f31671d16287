/*
 * Covers binding and unbinding payment accounts against a local gateway with the user-account
 * actions loaded, token "t" set, and an owner name and masked ID card seeded for the add-bank
 * page. typeList builds the account-type list for a given bank-card count. clickRow gives a
 * RecyclerView a size so that its rows exist and can be clicked. Tests follow the path from type
 * list to add-bank page to the gateway's "boundAccounts" list, check that confirm works for a card
 * typed before the owner info arrives, and delete a row from UserBindAccountListView.
 */
package com.cytavel.userbundle

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserAccountActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.account.add.bank.UserAddBankAccountActivity
import com.cytavel.userbundle.business.account.bindaccounttypelist.UseBindAccountTypeListActivity
import com.cytavel.userbundle.business.account.list.view.UserBindAccountListView
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserAccountActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
        // The add-bank page shows this owner name and masked ID card once the gateway replies.
        standIn.state["ownerName"] = "张三"
        standIn.state["ownerIdCard"] = "110***1234"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    // Created but not resumed: BaseActivity.onResume calls UMeng, whose jar does not verify on the JVM.
    private fun typeList(bankCards: Int): UseBindAccountTypeListActivity {
        // The count of bank cards already bound goes in as an extra; the bind test passes 0 and
        // expects two kinds offered.
        val intent = Intent(app, UseBindAccountTypeListActivity::class.java)
            .putExtras(Bundle().apply { putInt(UseBindAccountTypeListActivity.BANK_ACCOUNT_NUM_EXTRA, bankCards) })
        return Robolectric.buildActivity(UseBindAccountTypeListActivity::class.java, intent).create().get()
    }

    private fun clickRow(page: UseBindAccountTypeListActivity, index: Int) {
        val rv = page.findViewById<RecyclerView>(R.id.mRv)
        // A RecyclerView with no size lays out no rows, and findViewHolderForAdapterPosition would
        // return null; measuring and laying it out at 1080×1920 creates the row views.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun bindsABankCardChosenFromTheKindsOffered() {
        val page = typeList(0)
        waitUntil { page.findViewById<RecyclerView>(R.id.mRv).adapter!!.itemCount == 2 }
        // Row 1 of the two kinds opens the add-bank page.
        clickRow(page, 1)
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(UserAddBankAccountActivity::class.java.name, opened.component!!.className)

        val bank = Robolectric.buildActivity(UserAddBankAccountActivity::class.java, opened).create().get()
        // Wait until the owner name arrives, so the page has everything it needs before the number
        // is typed.
        waitUntil { bank.findViewById<TextView>(R.id.userNameTv).text.isNotEmpty() }
        bank.findViewById<EditText>(R.id.bankAccountEdit).setText("6222020202020202")
        // A 16-digit number with the owner known enables confirm.
        assertTrue(bank.findViewById<TextView>(R.id.confirmBtn).isEnabled)
        bank.findViewById<View>(R.id.protocolRl).performClick()
        // Moving the clock one second puts time between the protocol tap and the confirm tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        bank.findViewById<TextView>(R.id.confirmBtn).performClick()
        waitUntil { bank.isFinishing }
        assertTrue(bank.isFinishing)
        @Suppress("UNCHECKED_CAST")
        assertEquals("6222020202020202", (standIn.state["boundAccounts"] as List<Map<String, Any?>>).single()["account"])
    }

    @Test
    fun aCardNumberTypedBeforeTheOwnerArrivesCanBeConfirmedOnceItDoes() {
        val bank = Robolectric.buildActivity(UserAddBankAccountActivity::class.java).create().get()
        // The number is typed before the owner reply, unlike in the bind test.
        bank.findViewById<EditText>(R.id.bankAccountEdit).setText("6222020202020202")
        waitUntil { bank.findViewById<TextView>(R.id.userIdCardTv).text.isNotEmpty() }
        // Confirm is enabled once the ID card arrives, without the number being typed again.
        assertTrue(bank.findViewById<TextView>(R.id.confirmBtn).isEnabled)
    }

    @Test
    fun deletingABoundAccountUnbindsItAndTellsWhichIsFirstNow() {
        @Suppress("UNCHECKED_CAST")
        val bound = standIn.state.getOrPut("boundAccounts") { ArrayList<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
        bound.add(mapOf("guid" to "card-1", "account" to "a@b.cn", "bindingCardType" to "ALIPAY"))
        bound.add(mapOf("guid" to "card-2", "account" to "6222020202020202", "bindingCardType" to "BANK"))
        // A plain activity gives the view a context.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = UserBindAccountListView(host)
        val heard = ArrayList<String?>()
        list.setOnAccountSelectListener(object : UserBindAccountListView.OnAccountSelectListener {
            override fun onItemDeleteClick(deleteData: UserPayAccountInfoBean, firstData: UserPayAccountInfoBean) {
                // Records each delete as "deleted>new first" guids.
                heard.add(deleteData.guid + ">" + firstData.guid)
            }

            override fun onItemClick(data: UserPayAccountInfoBean) {}

            override fun onMoreClick() {}
        })
        // The view's list is built from the same rows the gateway holds.
        list.setList(bound.map { row -> UserPayAccountInfoBean().apply { guid = row["guid"] as String; account = row["account"] as String; bindingCardType = row["bindingCardType"] as String } }.toMutableList())
        val rv = list.findViewById<RecyclerView>(R.id.mRv)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemDeleteTv).performClick()
        waitUntil { heard.isNotEmpty() }
        // Deleting card-1 reports card-2 as the new first account.
        assertEquals(listOf("card-1>card-2"), heard)
        // The gateway's list loses card-1, which shows the delete reached the server as well as
        // the listener.
        assertEquals(listOf("card-2"), bound.map { it["guid"] })
    }
}
