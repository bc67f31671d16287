/*
 * Shows coupon data as a single-row card. onDataRefresh turns the module data into a WalletCoupon
 * off the main thread and then asks the adapter to rebind. onBindViewHolder pushes that state into
 * a NewCouponView and registers this card as its click listener. Each click callback records a
 * tracking event before it opens a web page or the coupon list. An action event observer,
 * installed in onAttachPage, reloads data after a coupon exchange succeeds, and onDestroy cancels
 * the lazily created coroutine scope used for the refresh work.
 */
package com.cytavel.userbundle.business.wallet.home.b.card

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.ActionEvent
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.utils.GsonUtil
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.MyCouponActivity
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.wallet.home.b.view.NewCouponView
import com.cytavel.userbundle.business.wallet.home.model.entity.CouponBean
import com.cytavel.userbundle.business.wallet.home.model.entity.WalletCoupon
import com.cytavel.userbundle.environment.UserH5Helper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WalletCouponCard : SimpleCard(), Observer<Any?>, NewCouponView.OnClickListener {
    /**
     * The scope is created on first access. onDestroy also reads it, so a card that never
     * refreshed builds a scope only to cancel it.
     */
    private val coroutineSupport: Lazy<CoroutineSupport> = lazy { CoroutineSupport() }
    private fun getCoroutineSupport(): CoroutineSupport = coroutineSupport.value
    private fun showToast(text: String?) {
        // Does nothing without an attached context or with null or empty text. A failure while
        // showing the toast is printed, not thrown.
        val context = context ?: return
        if (TextUtils.isEmpty(text)) return
        try {
            HMUIToast.toast(context, text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reload the coupons once a coupon card has been exchanged
    fun onActionEvent(action: ActionEvent?) {
        // A null action or any other action name is ignored.
        when {
            "exchange_card_success" == action?.action -> {
                requestData()
            }
        }
    }

    override fun buyCoupon(couponStore: CouponStoreBean) {
        HiUBT.getInstance().track(
            ClickButtonEvent("platform", "app_wallet", "app.buycoupon")
        )
        // With no store url the click is still tracked but nothing opens. Otherwise the page url
        // gets from=1 appended through UserH5Helper.
        val url = couponStore.url
        if (url != null) {
            WebStarter.with(context).setUrl(UserH5Helper.appendUrlParams(url, "from", "1")).start()
        }
    }

    override fun getItemCount(): Int {
        // The card always renders exactly one row, even before data arrives, and the bind step
        // then falls back to an empty coupon state.
        return 1
    }

    /**
     * Tracks the coupon's batch code and the position passed in by the view, then opens the
     * coupon's targetUrl.
     */
    override fun goToUse(coupon: CouponBean, position: Int) {
        HiUBT.getInstance().track(
            ClickButtonEvent("platform", "app_wallet", "app.usecoupon").apply {
                putBusinessInfo(
                    "couponCode",
                    coupon.batchCode
                )
                putBusinessInfo("couponNumber", position)
            })
        WebStarter.with(context).setUrl(coupon.targetUrl).start()
    }

    override fun layout(): LayoutModel {
        return LayoutModel(LayoutType.SIMPLE)
    }

    override fun onAllCouponClick(view: View) {
        HiUBT.getInstance().track(
            ClickButtonEvent("platform", "app_wallet", "app.morecoupon")
        )
        // Tracking runs first, so the click is recorded even when no context is attached and the
        // activity start is skipped.
        MyCouponActivity.start(this@WalletCouponCard.context ?: return, true)
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
        // Routes action events delivered through eventObserver into onChanged and from there into
        // onActionEvent.
        eventObserver = Observer<ActionEvent> { onChanged(it) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        (holder.itemView as? NewCouponView)?.let { view ->
            walletCoupon?.let {
                view.setCouponInfo(it.couponCount, it.couponList, it.couponStore)
            } ?: view.setCouponInfo(0, ArrayList(), null)

            view.setClickListener(this)
        }
    }

    override fun onChanged(action: Any?) {
        // The unchecked cast throws ClassCastException if anything other than an ActionEvent or
        // null is delivered.
        onActionEvent(action as ActionEvent?)
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if the card has no context when the adapter creates its row.
        val view = NewCouponView(context!!, null, 0)
        return SimpleViewHolder(view)
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        getCoroutineSupport().launch(Dispatchers.Default) {
            // Module data that already is a WalletCoupon is used as is, any other non-null value
            // is converted through GsonUtil, and null leaves walletCoupon null.
            walletCoupon = moduleData as? WalletCoupon ?: moduleData?.let { GsonUtil.jsonObjToObject(it, WalletCoupon::class.java) }
            // The adapter is notified back on the main thread because rebinding touches views.
            withContext(Dispatchers.Main) {
                viewAdapter?.notifyDataChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getCoroutineSupport().cancel()
    }

    override fun show() {
        super.show()
        // Rebinds on every show so the row reflects the current walletCoupon.
        viewAdapter?.notifyDataChanged()
    }

    companion object {
        const val COUPON_TYPE = "coupon"
    }

    private var walletCoupon: WalletCoupon? = null
}
