/*
 * Shows a bank benefits card built from module data. onDataRefresh converts the data to
 * BankBenefitData and marks it changed. For network data it also sends a tracking event and sets
 * isExpose, then it calls show(). The item count is 1 only when conversion gave a value.
 * onBindViewHolder fills the WalletBankWealView once per change and loads its banner ad, which
 * shows or hides the benefits section. Clicks from the view open URLs through gotoWeb.
 */
package com.cytavel.userbundle.business.wallet.homev2.card

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.homev2.model.entity.BankBenefitData
import com.cytavel.userbundle.business.wallet.homev2.view.WalletBankWealView

class WalletDslBankWealCard : SimpleCard(), WalletBankWealView.OnClickListener {

    private var bankBenefit: BankBenefitData? = null
    /**
     * Set by each data refresh and cleared by the first bind after it, so repeated binds of the
     * same data skip setup. setDataChanged lets callers force or cancel a rebind.
     */
    private var dataChanged = false

    override fun layout() = LayoutModel(LayoutType.SIMPLE)

    /**
     * Null module data or a failed conversion gives 0 items.
     */
    override fun getItemCount() = if (bankBenefit == null) 0 else 1

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        return SimpleViewHolder(WalletBankWealView(context!!, null, 0))
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        dataChanged = true
        // 将模块数据经 JSON 转换为 BankBenefitData
        bankBenefit = if (moduleData != null) {
            // Module data is converted by a JSON round trip through gson. Any failure yields null
            // instead of crashing.
            try {
                val json = gson.toJson(moduleData)
                gson.fromJson<BankBenefitData>(json, object : TypeToken<BankBenefitData>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
        // Only network-sourced data sends the bank-more event and is flagged as exposed; data from
        // other sources keeps isExpose as parsed.
        if (LegoDataSource.NET_DATA_SOURCE == legoDataSource) {
            trackBankMore()
            val data = bankBenefit
            if (data != null) {
                data.isExpose = true
            }
        }
        show()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        if (!dataChanged) return
        dataChanged = false
        val view = holder.itemView as? WalletBankWealView ?: return
        val bankBenefitLl = view.findViewById<LinearLayout>(R.id.user_wallet_bank_weal_ll)
        view.setData(bankBenefit)
        view.setClickListener(this)
        
        // 监听广告加载状态并控制布局显示/隐藏
        val bannerView = view.findViewById<HBContainerAdView>(R.id.bank_weal_banner)
        // A new listener and ad load are set up on every data-driven bind. A missing banner view
        // skips both.
        bannerView?.setOnAdEventListener(object : HBContainerAdView.OnHBContainerAdViewEventListener() {
            override fun onAdLoaded() {
                if (isHostFinishing()) return
                bankBenefitLl?.visible()
            }

            override fun onAdFailedToLoad(errorCode: Int, message: String?) {
                if (isHostFinishing()) return
                // A failed ad hides the whole benefits section, not only the banner.
                bankBenefitLl?.gone()
            }

            override fun onAdClicked(position: Int, resourceBean: HBAdCreativeBean) {
            }
        })?.loadAd()
    }

    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        trackBankExpose()
    }

    private fun trackBankExpose() {
        HiUBT.getInstance().track(ExposeEvent("platform", "app_wallet_new", "app_wallet_new_bank", "app_wallet_new_bank", 1))
    }

    /**
     * Called by WalletBankWealView through OnClickListener; url is passed to WebStarter as given.
     */
    override fun gotoWeb(url: String?) {
        WebStarter.from(context).setUrl(url).start()
    }

    fun setDataChanged(change: Boolean) {
        dataChanged = change
    }

    fun isDataChanged() = dataChanged

    fun trackBankMore(){
        HiUBT.getInstance().track(
            ExposeEvent("platform","app_wallet_new","platform_platform_bank_more","platform_platform_bank_more",1)
        )
    }

    private fun isHostFinishing(): Boolean {
        // A non-Activity context counts as not finishing.
        val activity = context as? Activity
        return activity?.isFinishing == true || activity?.isDestroyed == true
    }
}
