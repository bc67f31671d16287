/*
 * Binds one payment-channel row per PayTypeBean: the name text, icon, fading, radio icon,
 * instalment strip, sub-channel list, prompt tag and divider. bindItemView is the only binding
 * path. It calls loadIcon, bindTipsText and bindPromptText, and builds new nested
 * HuabeiListAdapter and SubChannelListAdapter instances on every bind. Clicks in the nested lists
 * report the row's index in data through huabeiClickListener and subChannelClickListener. payMoney
 * and composeBalanceChannel are read while binding, so the balance check and the compose prompt
 * use their values at bind time.
 */
package com.cytavel.allpay.paycomponent.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.majia.R

/**
 * Hello支付-支付渠道列表适配器
 */
class HelloPayTypeAdapter(
    private var payMoney: String,
    data: MutableList<PayTypeBean>?,
    private val viewType: Int = VIEW_TYPE_NORMAL,
    private val composeBalanceChannel: PayTypeBean? = null
) : BaseMultiItemQuickAdapter<PayTypeBean, BaseViewHolder>(data) {

    companion object {
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_COMPACT = 2

        /** 余额不足状态图标 url */
        private const val UNABLE_ICON_URL = "https://resource.cdn.example/channel_003_unable.png"
    }

    /** 子渠道点击回调 */
    var subChannelClickListener: ((pos: Int) -> Unit)? = null

    /** 花呗分期点击回调 */
    var huabeiClickListener: ((pos: Int) -> Unit)? = null

    /**
     * Only items whose type is PAY_TYPE_ITEM get this layout, because it is the only item type
     * registered.
     */
    init {
        addItemType(PayTypeBean.PAY_TYPE_ITEM, R.layout.pay_view_hello_pay_item_view)
    }

    override fun convert(holder: BaseViewHolder, item: PayTypeBean) {
        bindItemView(holder, item)
    }

    protected fun bindItemView(helper: BaseViewHolder, item: PayTypeBean) {
        val tvName = helper.getView<TextView>(R.id.pay_item_title_tv)
        val ivCheck = helper.getView<ImageView>(R.id.check_iv)
        val channelName = item.channelCode
        val channelTitle = EmptyUtils.orEmpty(item.payChannel)
        val recyclerView = helper.getView<RecyclerView>(R.id.huabei_recyclerview)
        val ivIcon = helper.getView<ImageView>(R.id.pay_item_icon_iv)
        val tvDesc = helper.getView<TextView>(R.id.pay_item_desc_tv)
        val tvTips = helper.getView<TextView>(R.id.pay_tips_tv)
        val vDivider = helper.getView<View>(R.id.divider_line)
        // Starts true and is turned off for an unaffordable balance row, an instalment row or a
        // sub-channel row, so those rows hide the radio icon.
        var isShowCheck = true

        // 名称赋值
        if (item.isBalanceChannel || channelName == PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
            // 余额为空时显示 0
            val accountBalance = item.accountBalance.let { if (it.isNullOrBlank()) "0" else it }
            // A balance channel that cannot cover payMoney is shown at half opacity with no radio
            // icon. The full-balance channel is exempt from this check even when its balance is
            // short.
            if (!item.isBalanceEnough(payMoney) && channelName != PayTypeEnum.ALL_BALANCE_PAY.channelCode) {
                isShowCheck = false
                tvName.text = channelTitle + mContext.getString(R.string.pay_dialog_account_balance_not_enough, accountBalance)
                helper.itemView.alpha = 0.5F
                // The fixed unable icon is used only when balanceEnough is null. Otherwise
                // item.icon must be non-null here and in the two branches below.
                loadIcon(if (item.balanceEnough == null) UNABLE_ICON_URL else item.icon!!, ivIcon)
            } else {
                tvName.text = channelTitle + mContext.getString(R.string.pay_dialog_account_balance_enough, accountBalance)
                helper.itemView.alpha = 1F
                loadIcon(item.icon!!, ivIcon)
            }
        } else {
            // For example, title "X" with phoneNum "123" is shown as "X(123)".
            tvName.text = if (item.phoneNum.isNullOrEmpty()) channelTitle else "$channelTitle(${item.phoneNum})"
            helper.itemView.alpha = 1F
            loadIcon(item.icon!!, ivIcon)
        }

        // 支付宝「推荐」标签
        helper.getView<TextView>(R.id.ali_recommend_tv).apply {
            visibility = if (item.isAliChannel) View.VISIBLE else View.GONE
        }

        // 右侧子 icon
        val ivSubIcon = helper.getView<ImageView>(R.id.pay_item_sub_icon_iv)
        // With no url the sub icon is hidden here. loadIcon may also hide it, for example when the
        // hosting Activity is finishing.
        if (!item.subIconUrl.isNullOrBlank()) {
            loadIcon(item.subIconUrl!!, ivSubIcon)
        } else {
            ivSubIcon.visibility = View.GONE
        }

        // 分期 / 子渠道的文字提示
        bindTipsText(item, tvTips)

        // 花呗分期
        if (item.fqInfos.isNullOrEmpty()) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
            // A fresh adapter is created on every bind, so the chosen instalment lives in each
            // HuaBeiInfoBean's selected flag, not in adapter state.
            val adapter = HuabeiListAdapter(mContext, item.fqInfos!!)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener { adapter, view, position ->
                onHuabeiItemClick(item, adapter, view, position)
            }
            isShowCheck = false
        }

        // 子渠道
        val dcepRv = helper.getView<RecyclerView>(R.id.dcepRv)
        val moreSubChannelIv = helper.getView<ImageView>(R.id.moreSubChannelIv)

        // The sub-channel UI appears only when hasSubChannel is exactly "Y" and the list is
        // non-empty.
        if (!item.hasSubChannel.isNullOrEmpty() && item.hasSubChannel == "Y" && !item.subChannelList.isNullOrEmpty()) {
            moreSubChannelIv.visibility = View.VISIBLE
            val adapter = SubChannelListAdapter(mContext, item.subChannelList, composeBalanceChannel)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            dcepRv.layoutManager = layoutManager
            dcepRv.adapter = adapter
            dcepRv.visibility = if (item.isSubChannelShow) View.VISIBLE else View.GONE
            // Expanded with a checked sub-channel: no arrow. Expanded with none checked: up arrow.
            // Collapsed: down arrow.
            if (item.isSubChannelShow) {
                if (hasCheckedSubChannel(item)) {
                    moreSubChannelIv.visibility = View.GONE
                } else {
                    moreSubChannelIv.visibility = View.VISIBLE
                    moreSubChannelIv.setImageResource(R.drawable.allpay_icon_dc_wallet_up_arrow)
                }
            } else {
                moreSubChannelIv.visibility = View.VISIBLE
                moreSubChannelIv.setImageResource(R.drawable.allpay_icon_dc_wallet_down_arrow)
            }
            // Reports the row's index, then rebinds the row so the arrow and tips reflect the new
            // choice. indexOf gives -1 if the item is no longer in data.
            adapter.setOnChannelSelectListener { _, _ ->
                subChannelClickListener?.invoke(data.indexOf(item))
                notifyItemChanged(data.indexOf(item))
            }
            isShowCheck = false
        } else {
            moreSubChannelIv.visibility = View.GONE
            dcepRv.visibility = View.GONE
        }

        ivCheck.visibility = if (isShowCheck) View.VISIBLE else View.GONE
        // The image is set even when the icon is hidden, so it is already correct once isShowCheck
        // allows it.
        ivCheck.setImageResource(if (item.isCheck) R.drawable.icon_radio_select else R.drawable.icon_radio_default)

        // 描述标签
        bindPromptText(item, tvDesc)

        // 第一项不显示分割线
        if (!data.isNullOrEmpty() && data.indexOf(item) == 0) {
            vDivider.visibility = View.GONE
        } else {
            vDivider.visibility = View.VISIBLE
        }
    }

    /**
     * Marks only the entry at position as selected and clears all others. A position outside the
     * list clears every entry.
     */
    private fun updateSelection(position: Int, list: List<HuaBeiInfoBean>) {
        list.forEachIndexed { index, huaBeiInfoBean -> huaBeiInfoBean.selected = index == position }
    }

    private fun onHuabeiItemClick(
        item: PayTypeBean,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The cast holds because this handler is only attached to the HuabeiListAdapter created in
        // bindItemView.
        val huabeiAdapter = adapter as HuabeiListAdapter
        val list = huabeiAdapter.data
        updateSelection(position, list)
        huabeiAdapter.notifyDataSetChanged()
        // Passes the outer row index, not the instalment index. Listeners read the chosen
        // instalment from the selected flags.
        huabeiClickListener?.invoke(data.indexOf(item))
    }

    private fun bindPromptText(item: PayTypeBean, tvNote: TextView) {
        // composePromptTag is used only when the item supports compose pay and
        // composeBalanceChannel is non-null with composeIvSelected true. Every other case uses
        // promptTag.
        val promptTips = if (item.isSupportComposePay) {
            if (composeBalanceChannel?.composeIvSelected == true) item.composePromptTag else item.promptTag
        } else {
            item.promptTag
        }
        if (promptTips.isNullOrEmpty()) {
            tvNote.visibility = View.GONE
        } else {
            tvNote.text = promptTips
            tvNote.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the view when the context is a destroyed or finishing Activity, when url is empty, or
     * when loading throws. Otherwise it delegates to the configured icon listener.
     */
    private fun loadIcon(url: String, view: ImageView) {
        var activity: Activity? = null
        if (mContext is Activity) {
            activity = mContext as Activity
        }
        if (activity != null) {
            if (activity.isDestroyed || activity.isFinishing) {
                view.visibility = View.GONE
                return
            }
        }
        if (!url.isNullOrEmpty()) {
            view.visibility = View.VISIBLE
            try {
                // With no configured listener this returns early and leaves the view visible with
                // no image loaded.
                val iconListener = InitDataHolder.config?.iconListener ?: return
                iconListener.loadIcon(
                    mContext,
                    url,
                    view
                )
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        view.visibility = View.GONE
    }

    /**
     * True only if at least one sub-channel has isCheck set.
     */
    private fun hasCheckedSubChannel(item: PayTypeBean): Boolean {
        return if (item.subChannelList.isNullOrEmpty()) {
            false
        } else {
            item.subChannelList?.any { it.isCheck } ?: false
        }
    }

    /** 分期 / 子渠道的文字提示 */
    private fun bindTipsText(item: PayTypeBean, tvTips: TextView) {
        // The instalment tip takes priority. The sub-channel tip shows only when hasSubChannel is
        // "Y", the list is non-empty and the list is expanded.
        if (item.fqInfos.isNullOrEmpty()) {
            if ("Y" != item.hasSubChannel) {
                tvTips.visibility = View.GONE
                return
            }
            if (item.subChannelList.isNullOrEmpty() || !item.isSubChannelShow) {
                tvTips.visibility = View.GONE
                return
            }
            tvTips.visibility = View.VISIBLE
            tvTips.text = mContext.getString(R.string.pay_item_sub_channel_tips)
        } else {
            tvTips.visibility = View.VISIBLE
            tvTips.text = mContext.getString(R.string.pay_item_fq_tips)
        }
    }
}
