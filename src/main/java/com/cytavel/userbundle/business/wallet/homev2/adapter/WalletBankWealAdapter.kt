/*
 * Binds bank-benefit banners into a list. Each item's image URL is loaded into its ImageView, and
 * a tap passes the item's url to the WalletBankWealView listener and records a click event. While
 * reportExposure is true, every bind records an exposure event, so a position that is bound again
 * is reported again. Both events carry a 1-based business_order taken from the holder's adapter
 * position.
 */
package com.cytavel.userbundle.business.wallet.homev2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.homev2.model.entity.BankBenefitDetail
import com.cytavel.userbundle.business.wallet.homev2.view.WalletBankWealView

/**
 * Items are typed Any? and cast to BankBenefitDetail in convert.
 */
class WalletBankWealAdapter : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.user_wallet_dsl_bankweal_item) {
    private var clickListener: WalletBankWealView.OnClickListener? = null
    private var reportExposure: Boolean = true

    fun getClickListener(): WalletBankWealView.OnClickListener? {
        return clickListener
    }

    fun setClickListener(clickListener: WalletBankWealView.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun trackExpose(position: Int) {
        val exposeEvent = ExposeEvent("platform", "app_wallet_new", "platform_bank", "platform_bank", 1)
        // business_order is 1-based, so position 0 is reported as 1.
        exposeEvent.putBusinessInfo("business_order", position + 1)
        HiUBT.getInstance().track(exposeEvent)
    }

    protected fun bindBenefit(helper: BaseViewHolder, detail: BankBenefitDetail?) {
        if (detail == null) {
            // Null items skip binding entirely: no image, no click handler and no exposure event.
            return
        }
        if (reportExposure) {
            trackExpose(helper.adapterPosition)
        }

        val itemView: View = helper.itemView
        val picUrl = detail.picUrl
        val view: ImageView = itemView.findViewById(R.id.user_wallet_dsl_bankweal_item_bg_img)
        ImageLoaderManager.loadImageToView(picUrl, view)
        itemView.setOnClickListener {
            // The tap handler reads adapterPosition when it fires rather than at bind time, so it
            // reports the item's current position.
            clickListener?.gotoWeb(detail.url)

            val event = ClickButtonEvent("platform", "app_wallet_new", "platform_bank")
            event.putBusinessInfo("business_order", helper.adapterPosition + 1)
            HiUBT.getInstance().track(event)
        }
    }

    fun setReportExposure(reportExposure: Boolean) {
        this.reportExposure = reportExposure
    }

    fun getReportExposure(): Boolean {
        return this.reportExposure
    }

    override fun convert(helper: BaseViewHolder, item: Any?) {
        // A non-null item of any other type makes this cast throw ClassCastException.
        bindBenefit(helper, item as BankBenefitDetail?)
    }

    override fun getItemCount(): Int {
        // The count covers only the items in mData.
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder: BaseViewHolder = super.onCreateViewHolder(parent, viewType)
        return baseViewHolder
    }
}
