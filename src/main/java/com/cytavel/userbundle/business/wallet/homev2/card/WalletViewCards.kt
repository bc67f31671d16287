package com.cytavel.userbundle.business.wallet.homev2.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.utils.GsonUtil
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.wallet.homev2.model.entity.AssetCardData
import com.cytavel.userbundle.business.wallet.homev2.model.entity.AssetData
import com.cytavel.userbundle.business.wallet.homev2.model.entity.TopEnterData
import com.cytavel.userbundle.business.wallet.homev2.view.WalletAssetView
import com.cytavel.userbundle.business.wallet.homev2.view.WalletHeaderView
import com.cytavel.userbundle.business.wallet.homev2.view.WalletTopEnterView
import com.cytavel.userbundle.business.wallet.homev2.view.interfaces.WalletAssetViewOnClickListener

/**
 * One native wallet view as a lego card: its module data (maps from the page's answer) read as [D];
 * no data, no card. Taps go to the user module's pages (balance detail, coupons, red packets) or
 * to the link they carry; figures with no page in the tree do nothing.
 */
abstract class WalletViewCard<V : View, D>(private val dataClass: Class<D>) : SimpleCard(),
    WalletHeaderView.OnClickListener, WalletAssetViewOnClickListener, WalletTopEnterView.OnClickListener {
    protected var data: D? = null

    abstract fun createView(): V

    abstract fun bind(view: V, data: D)

    override fun layout() = LayoutModel(LayoutType.SIMPLE)

    override fun getItemCount() = if (data == null) 0 else 1

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder = SimpleViewHolder(createView())

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        data?.let { bind(holder.itemView as V, it) }
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        data = moduleData?.let { GsonUtil.jsonObjToObject(it, dataClass) }
        onDataRead(LegoDataSource.NET_DATA_SOURCE == legoDataSource)
        show()
    }

    /** The data was just read; fromNet: it came from the network (not the page cache). */
    protected open fun onDataRead(fromNet: Boolean) {}

    private fun open(path: String) = HelloRouter.navigate(context, path)

    override fun gotoWeb(url: String) = if (url.startsWith("http")) WebStarter.from(context).setUrl(url).start() else open(url)

    override fun gotoBuyCard(url: String?, buttonLabel: String?, cardType: Int, groupCode: String?) {
        if (!url.isNullOrEmpty()) gotoWeb(url)
    }

    override fun gotoBalance() = open("/balance/detail")

    override fun gotoMoreCoupon() = open("/coupon")

    override fun gotoCoupons() = open("/coupon")

    override fun gotoRedpacket() = open("/user/redPacket")

    override fun gotoRedEnvelope() = open("/user/redPacket")

    override fun gotoReward() {}

    override fun gotoCheckBill() {}

    override fun gotoRideCard() {}

    override fun gotoRideCards() {}

    override fun gotoLoans() {}

    override fun gotoInsurance() {}

    override fun gotoBounty() {}

    override fun gotoGlance() {}
}

/** The wallet header (module "wallet_header"); its ride cards report exposure when the data came from the network. */
class WalletHeaderCard : WalletViewCard<WalletHeaderView, AssetData>(AssetData::class.java) {
    override fun createView() = WalletHeaderView(context!!, null).also { it.setClickListener(this) }

    override fun onDataRead(fromNet: Boolean) {
        data?.isExpose = fromNet
    }

    override fun bind(view: WalletHeaderView, data: AssetData) = view.setState(data)
}

/** The asset card (module "wallet_asset"). */
class WalletAssetCard : WalletViewCard<WalletAssetView, AssetCardData>(AssetCardData::class.java) {
    override fun createView() = WalletAssetView(context!!, null).also { it.setClickListener(this) }

    override fun bind(view: WalletAssetView, data: AssetCardData) = view.setState(data)
}

/** The top entries (module "wallet_top_enter"); entries report exposure when the data came from the network. */
class WalletTopEnterCard : WalletViewCard<WalletTopEnterView, TopEnterData>(TopEnterData::class.java) {
    override fun createView() = WalletTopEnterView(context!!, null).also { it.setClickListener(this) }

    override fun onDataRead(fromNet: Boolean) {
        data?.isExpose = fromNet
    }

    override fun bind(view: WalletTopEnterView, data: TopEnterData) = view.setData(data)
}
