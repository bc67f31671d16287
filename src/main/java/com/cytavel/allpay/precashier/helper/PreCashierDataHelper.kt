/*
 * Builds and reconciles channel data for the pre-cashier. Channel data comes either from the
 * server list passed to buildChannelResult, which numbers the channels and auto-selects one, or
 * from a fixed two-channel fallback. A selection the user made elsewhere is later laid back over a
 * list by updateCheckedState, after which classifyChannels splits the list into shown and folded
 * parts. Every step changes the PayTypeBean objects in place, so check flags set in one step are
 * read by the next.
 */
package com.cytavel.allpay.precashier.helper

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.PayDataHolder
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.precashier.entity.PreCashierChannelDataResult
import com.cytavel.allpay.precashier.entity.PreCashierRequest
import com.cytavel.allpay.utils.AliMiniProgramDebugTool
import com.cytavel.allpay.utils.SystemUtils
import com.cytavel.allpay.utils.WXMiniProgramDebugTool

internal object PreCashierDataHelper {

    /**
     * 获取兜底渠道数据
     */
    @JvmStatic
    fun getDefaultChannelData(): PreCashierChannelDataResult {
        // The fallback holds two entries: ALI_PAY at position 0, checked and unfolded, and
        // WECHAT_PAY at position 1, unchecked and folded.
        val defaultChannelList = mutableListOf<PayTypeBean>()
        val defaultSelectedChannel = PayTypeBean().apply {
            isCheck = true
            channelCode = PayTypeEnum.ALI_PAY.channelCode
            checkFold = false
            payChannel = PayTypeEnum.ALI_PAY.payTypeName
            position = 0
            icon = "https://resource.pay.example/channel_001.png"
        }
        defaultChannelList.add(defaultSelectedChannel)
        defaultChannelList.add(
            PayTypeBean().apply {
                channelCode = PayTypeEnum.WECHAT_PAY.channelCode
                checkFold = true
                payChannel = PayTypeEnum.WECHAT_PAY.payTypeName
                position = 1
                icon = "https://resource.pay.example/channel_002.png"
            }
        )
        return PreCashierChannelDataResult().apply {
            // The same defaultSelectedChannel object is both list entry 0 and selectedChannel, so
            // flag changes made through one show in the other.
            selectedChannel = defaultSelectedChannel
            payChannelData =
                PayTypeData().apply {
                    channelList = defaultChannelList
                    clientStyle =
                        "https://admaster-public.pay.example/temp/style/e96e7859c1d2405bb98a1525fc384178.json?supportVersion=6.15.0&md5=89eca939a299f45c08bf9bb397365c48"
                }
        }
    }

    /**
     * 创建渠道数据
     */
    @JvmStatic
    fun buildChannelResult(
        context: Activity,
        payMoney: String?,
        payTypeData: PayTypeData
    ): PreCashierChannelDataResult? {
        // Returning null on an empty list also keeps the !! below from throwing.
        if (payTypeData.channelList.isNullOrEmpty()) return null
        // 若开启了mock能力 且未关闭 需要替换ui支付渠道名字
        applyDebugChannelNames(context, payTypeData.channelList!!)
        var selectedPayTypeBean: PayTypeBean? = null
        // Positions are reset to list order before selection, so three channels get 0, 1 and 2.
        payTypeData.channelList?.forEachIndexed { index, payTypeBean -> payTypeBean.position = index }
        // 优先选中第一个可用渠道
        loop@ for (payChannel in payTypeData.channelList ?: emptyList()) {
            if (payChannel.isBalanceChannel) {
                // 余额付款
                if (!payChannel.isBalanceEnough(payMoney ?: "0")) { // 余额不足，不自动选中
                    payChannel.isCheck = false
                    continue@loop
                }
            } else {
                val fqInfos = payChannel.fqInfos
                // A channel with fqInfos is checked with its first fqInfos entry marked selected.
                if (!fqInfos.isNullOrEmpty()) {
                    payChannel.isCheck = true
                    fqInfos[0].selected = true
                    selectedPayTypeBean = payChannel
                    break@loop
                }
                val subChannelList = payChannel.subChannelList
                if (!subChannelList.isNullOrEmpty()) {
                    // With sub-channels, only the first sub-channel is checked; the parent's own
                    // isCheck is left unchanged.
                    subChannelList[0].isCheck = true
                    selectedPayTypeBean = payChannel
                    break@loop
                }
            }
            // Reached by a balance channel with enough balance or by a channel with neither
            // fqInfos nor sub-channels; for [balance too low, plain card] the card at index 1 is
            // checked.
            payChannel.isCheck = true
            selectedPayTypeBean = payChannel
            break@loop
        }
        if (selectedPayTypeBean != null) {
            return PreCashierChannelDataResult().apply {
                selectedChannel = selectedPayTypeBean
                payChannelData = payTypeData
            }
        }
        // Null when nothing qualified, for example a list holding only balance channels that
        // cannot cover payMoney.
        return null
    }

    private fun applyDebugChannelNames(context: Context, channelList: List<PayTypeBean>) {
        // Comparing with false means a null config also skips renaming, as does a disabled debug
        // tool.
        if (InitDataHolder.getAllPayConfig()?.isDebugToolDisabled() == false) {
            channelList.forEach { payTypeBean ->
                // 微信小程序页面或app跳转
                if (!payTypeBean.userName.isNullOrEmpty()) {
                    payTypeBean.payChannel =
                        WXMiniProgramDebugTool.getChannelName(context, payTypeBean.channelCode)
                }
                // 支付宝小程序页面或app跳转
                if (!payTypeBean.indirectAppId.isNullOrEmpty() || payTypeBean.channelCode == PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.channelCode) {
                    payTypeBean.payChannel =
                        AliMiniProgramDebugTool.getChannelName(payTypeBean.channelCode)
                }
            }
        }
    }

    private fun updateCheckedState(
        selectedChannel: PayTypeBean,
        channelList: List<PayTypeBean>,
    ) {
        val selectedChannelCode = selectedChannel.channelCode
        // An empty selected code leaves every flag in channelList untouched.
        if (TextUtils.isEmpty(selectedChannelCode)) return
        channelList.forEach { channel ->
            // 代表当前选中的渠道
            if (selectedChannelCode == channel.channelCode) {
                val channelSubChannelList = channel.subChannelList
                val selectedSubChannelList = selectedChannel.subChannelList
                // 如果用户当次选中的支付渠道包含二级渠道数据,做二级渠道的选中操作
                if (!channelSubChannelList.isNullOrEmpty() && !selectedSubChannelList.isNullOrEmpty()) {
                    // The sub-channel carried over is the first one in the selected copy flagged
                    // isCheck or selected; only the sub-channel in this list with the same code
                    // stays checked.
                    val selectedSubChannelCode = selectedSubChannelList.firstOrNull {
                        it.isCheck || it.selected
                    }?.channelCode
                    var transferSubChannelCheckState = false
                    if (!selectedSubChannelCode.isNullOrEmpty()) {
                        channelSubChannelList.forEach {
                            if (it.channelCode == selectedSubChannelCode) {
                                it.isCheck = true
                                transferSubChannelCheckState = true
                            } else {
                                it.isCheck = false
                            }
                        }
                    }
                    // When both sides have sub-channels the parent is unchecked, and sub-channels
                    // are shown only if a matching code was found.
                    channel.isCheck = false
                    channel.isSubChannelShow = transferSubChannelCheckState
                } else {
                    // Without sub-channels on both sides the parent is checked and the selected
                    // fqNum, if any, is copied across by matching fqNum values.
                    channel.isCheck = true
                    val channelFQInfos = channel.fqInfos
                    // 花呗特殊处理,选中信息保留
                    val selectedHBInfos = selectedChannel.fqInfos
                    if (!channelFQInfos.isNullOrEmpty() && !selectedHBInfos.isNullOrEmpty()) {
                        val selectedHBInfoFQNum = selectedHBInfos.firstOrNull {
                            it.selected == true
                        }?.fqNum
                        if (!selectedHBInfoFQNum.isNullOrEmpty()) {
                            channelFQInfos.forEach {
                                it.selected = it.fqNum == selectedHBInfoFQNum
                            }
                        }
                    }
                }
                // 代表非当前的渠道
            } else {
                // Every other channel loses its own check, its sub-channel checks and its fqInfos
                // selection.
                channel.isCheck = false
                val subChannelList = channel.subChannelList
                val fqInfos = channel.fqInfos

                // 清空二级渠道选中态
                if (!subChannelList.isNullOrEmpty()) {
                    subChannelList.forEach {
                        it.isCheck = false
                    }
                }
                // 清空花呗分期选中态
                if (!fqInfos.isNullOrEmpty()) {
                    fqInfos.forEach {
                        it.selected = false
                    }
                }
            }
        }
    }

    /**
     * 查询可选中渠道的index
     */
    fun findCheckedIndex(channelList: List<PayTypeBean>): Int {
        // Gives the index of the first channel checked itself or through a sub-channel, else -1;
        // [unchecked, parent with checked sub-channel] gives 1.
        var index = 0
        channelList.forEach { channel ->
            if (channel.isCheck) {
                return index
            }
            val subChannelList = channel.subChannelList
            val checkedSubChannel: PayTypeBean? = subChannelList?.firstOrNull {
                it.isCheck
            }
            if (checkedSubChannel != null) {
                return index
            }
            index++
        }
        return -1
    }

    fun buildPayTypeListRequest(
        context: Activity,
        preCashierRequest: PreCashierRequest
    ): NewPayTypeListRequest {
        return NewPayTypeListRequest().apply {
            // 设置 支付类型
            businessType = preCashierRequest.businessType
            scene = preCashierRequest.scene
            clientStyleType = preCashierRequest.clientStyleType
            payProjectGuid = preCashierRequest.payProjectGuid
            // 订单信息
            orders = preCashierRequest.orders
            val payOrders = preCashierRequest.orders // 针对支付渠道列表存在订单信息传递时，落单的订单ID设置到总的请求参数里
            if (!payOrders.isNullOrEmpty()) {
                // 默认取第一个作为请求参数
                orderId = payOrders[0].orderId
            }
            // 设置 lbs 信息
            adCode = InitDataHolder.getAllPayConfig()?.getLocationInfo()?.getAdCode()
            cityCode = InitDataHolder.getAllPayConfig()?.getLocationInfo()?.getCityCode()
            // 设置当前 sdk 版本
            currentSdkVersion = PayDataHolder.SDK_VERSION
            actionOrigin = "PreCashier"
            amount = preCashierRequest.amount
            // Sent as "1" when SystemUtils reports the Alipay app installed, otherwise "0".
            alipayInstallFlag = if (SystemUtils.isAlipayInstalled(context)) "1" else "0"
        }
    }

    fun classifyChannels(
        context: Activity,
        selectedChannel: PayTypeBean,
        channelList: List<PayTypeBean>,
        showList: MutableList<PayTypeBean>,
        foldList: MutableList<PayTypeBean>,
        payMoney: String
    ) {
        // Flags are reconciled first so the loop below sees the carried-over selection.
        updateCheckedState(selectedChannel, channelList)
        loop@ for (channel in channelList) {
            // 冗余校验一次，余额不足时，不应该选中
            if (channel.isBalanceChannel && channel.isCheck && !channel.isBalanceEnough(payMoney)) {
                channel.isCheck = false
            }
            // Reads as (checkFold and isCheck) or any sub-channel checked or selected; the first
            // such channel clears both lists and shows every channel, so a checked folded channel
            // at index 1 discards index 0's earlier placement.
            if (channel.checkFold && channel.isCheck || channel.subChannelList?.firstOrNull { it.isCheck || it.selected == true } != null) {
                foldList.clear()
                showList.clear()
                showList.addAll(channelList)
                break@loop
            }
            // Other channels are split by checkFold in list order; anything already in showList or
            // foldList stays unless the branch above clears it.
            if (channel.checkFold) {
                foldList.add(channel)
            } else {
                showList.add(channel)
            }
        }
    }
}
