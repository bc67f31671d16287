/*
 * Drives the unpaid-order cashier page. It reads the pending order set from UnpaidRepo, shows it
 * in the view, and works out the business type and scene used to load pay channels. On a pay click
 * it either pays the cached orders directly or, when bundled products are selected, first confirms
 * those products with the server and then pays the orders the server returns. Both pay paths fill
 * an AggregateData and hand it to HBAllPayManager: success clears the repo and closes the page,
 * and failure maps the result code to a UI action. The shared fields (businessType, scene,
 * singleProductBusinessType, paymentSwitch, selectedProductIds and the three summary builders) are
 * filled by refresh or a reload and read later by the pay click, and every tracking event carries
 * the same paySessionId.
 */
package com.cytavel.unpaid.presenter

import android.app.Activity
import android.content.Context
import com.cytavel.allpay.HBAllPayManager
import com.cytavel.allpay.paycomponent.PayChannelDataTransfer
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.view.ChannelInfo
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.unpaid.model.UnpaidService
import com.cytavel.unpaid.model.entity.CouponDetailBean
import com.cytavel.unpaid.model.entity.DecreaseBean
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.request.ConfirmProductRequest
import com.cytavel.unpaid.net.UnpaidNetClient
import com.cytavel.unpaid.payresult.UnpaidPayResultManager
import com.cytavel.unpaid.repo.UnpaidRepo
import com.cytavel.unpaid.utils.UnpaidUBTUtils
import com.cytavel.unpaid.utils.isValidInfo
import com.rentatix.sinan.engine.SNTemplateLifeCycleListener
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplatePrepareResult
import com.rentatix.sinan.engine.TemplateView
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * [IUnpaidPresenter]的实现类。
 * 主要作用：
 *  1、从MVP的角度分离，作为Presenter层。
 *  2、作为Repo的代理类。
 *  3、与[UnpaidRepo]# clearOrderInfo一方面配合使用，回收资源。
 *
 */
class UnpaidPresenterImpl internal constructor(
        context: Context,
        view: IUnpaidPresenter.View?
) : AbstractMustLoginPresenter(context, view), IUnpaidPresenter {

    companion object {
        /**
         * Business type sent when more than one order is paid together, or when the single
         * product's type differs from its order's type; refreshPayView and setSelectedCoupons then
         * pair it with DEFAULT_SCENE.
         */
        const val MULTI_BUSINESS_TYPE = "9"
        const val DEFAULT_SCENE = "501"

        /**
         * Result codes acted on by handleResultCode; for any other code only the failure toast and
         * template are shown.
         */
        private const val CODE_ORDER_CLEARED = 4001
        private const val CODE_ORDER_CHANGED = 602
    }

    /**
     * Kept apart from the base class so setView can replace or detach it; getPayView returns this
     * field.
     */
    private var view: IUnpaidPresenter.View? = view

    /*用于埋点*/
    private var paySessionId: String = UUID.randomUUID().toString()
    /*是否时第一次走onResume生命周期*/
    private var firstResume = true

    /*记录选择的支付渠道*/
    private var payTypeData: PayTypeData? = null

    /*选择搭售产品并刷新订单后，下次刷新时的请求标志*/
    private var forceRefresh = false

    /*是否营销打包订单*/
    private var hasBundleSale = "N"

    /*营销活动id*/
    private var marketId: String? = ""

    /*业务类型*/
    private var businessType: String? = ""

    /*业务场景值*/
    private var scene: String? = ""

    /*记录单个订单的业务*/
    private var singleProductBusinessType = ""

    /*控制支付*/
    private var paymentSwitch = "N"

    /**
     * Taken from the order info in refresh and passed back unchanged to each
     * UnpaidRepo.loadOrderInfo reload.
     */
    private var lifeCollection: String? = ""

    /*已选产品列表*/
    private var selectedProductIds: HashSet<String>? = null

    /**
     * Comma-joined summaries filled by buildOrderSummary and read for tracking by refresh and
     * onChannelSelected, so they hold whatever the last buildOrderSummary call produced.
     */
    private val productIdBuilder = StringBuilder()
    private val businessTypeBuilder = StringBuilder()
    private val orderIdBuilder = StringBuilder()

    /*付款projectGuid*/
    private var payProjectGuid = ""

    /**
     * CODE_ORDER_CHANGED switches the view to its empty state. CODE_ORDER_CLEARED closes the page
     * and resets both the pay-result manager and the cached order info.
     */
    private fun handleResultCode(code: Int) {
        when(code) {
            CODE_ORDER_CHANGED -> {
                view?.showEmptyState()
            }
            CODE_ORDER_CLEARED -> {
                view?.finishPage()
                UnpaidPayResultManager.getInstance().reset()
                UnpaidRepo.clearOrderInfo()
            }
        }
    }

    /**
     * Exceptions from HMUIToast are printed and swallowed, so a toast failure inside a pay or
     * network callback does not stop the steps after it.
     */
    private fun showToast(context: Context, msg: String) {
        try {
            HMUIToast.toast(context, msg)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发起聚合支付请求
     *
     * @param isPayWithSign       是否有签约行为
     * @param selectChannel       账户支付渠道信息
     * @param channelCode         支付代码
     */
    private fun startAggregatePay(selectChannel: PayTypeBean?, isPayWithSign: Boolean, channelCode: String) {
        // 订单信息无效时不发起支付
        if(!isValidInfo(UnpaidRepo.getOrderInfo())) return
        // The order info is read again after the validity check. Null elements are skipped in the
        // loop below, so orderInfoBeanList can be shorter than orders.
        val orders = UnpaidRepo.getOrderInfo()?.orders
        if(orders.isNullOrEmpty()) return

        val aggregateData = AggregateData()
        val orderInfoBeanList = ArrayList<OrderInfoBean>()
        for(order in orders) {
            val orderInfoBean = OrderInfoBean()
            order?.also {
                // String concatenation gives each value's text form; for a nullable value that is
                // null, the result is the text "null".
                orderInfoBean.guid = it.guid + ""
                orderInfoBean.amount = it.amount + ""
                orderInfoBean.type = it.type + ""
                orderInfoBeanList.add(orderInfoBean)
            }
        }
        aggregateData.payProjectGuid = payProjectGuid
        // frontPageId and totalAmount are read with !!, so they throw if the repo's order info is
        // null at this point.
        aggregateData.frontPageId = UnpaidRepo.getOrderInfo()!!.frontPageId
        aggregateData.payAndGranted = isPayWithSign
        aggregateData.ordersData = orderInfoBeanList
        aggregateData.amount = UnpaidRepo.getOrderInfo()!!.totalAmount.toDouble()
        aggregateData.channel = channelCode
        aggregateData.marketId = marketId
        // A fixed origin tag and credit model are sent, and the sign channel is always sent empty.
        aggregateData.actionOrigin = "DefaulterCashier"
        aggregateData.businessType = businessType //业务类型
        aggregateData.creditModel = "normal"
        aggregateData.signChannel = ""
        // Missing location codes are sent as empty strings rather than null.
        aggregateData.adCode = LocationManager.getInstance().getAdCode()?: ""
        aggregateData.cityCode = LocationManager.getInstance().getCityCode()?: ""
        aggregateData.hasBundleSaleInfo = hasBundleSale
        aggregateData.alipayOperationInfo = selectChannel?.alipayOperationInfo
        // Instalment count and seller share are copied only when the channel has instalment
        // options and PayChannelDataTransfer returns a selected one; otherwise those fields keep
        // AggregateData's own values.
        selectChannel?.fqInfos?.also {
            val info = PayChannelDataTransfer.getSelectedFqInfo(it)
            info?.also { fqInfo ->
                aggregateData.fqNum = fqInfo.fqNum
                aggregateData.fqSellerPercent = fqInfo.fqSellerPercent
            }
        }

        // The cast requires the presenter's context to be an Activity; any other context throws
        // ClassCastException here.
        val hbAllPay = HBAllPayManager(context as Activity)
        hbAllPay.setAggregateData(aggregateData)
        // Unlike startPayWithOrders, this path also hands the selected channel bean to the
        // manager.
        hbAllPay.setChannelData(selectChannel)
        hbAllPay.setAggregateResultListener(object : AggregateResultListener {

            override fun onSuccess() {
                // Callbacks are dropped once the Activity is finishing or destroyed, so no view
                // call, toast or template load reaches a closing page.
                if (!((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
                    onPaySuccess()
                }
            }

            override fun onFail(code: Int, msg: String) {
                if (!((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
                    handleResultCode(code)
                    showToast(context, msg)
                    // After a failure a channel-specific failure template is loaded. For unmapped
                    // channels mapFailureText gives "" and loadTemplate returns at once.
                    loadTemplate(mapFailureText(channelCode))
                }
            }
        })
        // The channel reported through this callback is tracked as fund_channels; a null payload
        // is ignored.
        hbAllPay.setArearCallBackListener {
            it?.also { data ->
                reportFundChannels(data.channel)
            }
        }
        hbAllPay.startPay()
    }

    private fun reportFundChannels(fundChannels: String?) {
        val exposeEvent = ExposeEvent("platform", "DefaulterCashier", "getPayMessage", "getPayMessage", 1)
        exposeEvent.putBusinessInfo("Pay_SessionID", paySessionId)
        exposeEvent.putBusinessInfo("fund_channels", fundChannels)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * Pays the order set returned by the confirm-product call rather than the cached one, and
     * gives each order a business type: its own if not blank, otherwise the presenter's
     * businessType, otherwise "". Its only caller, confirmOrder, passes isPayWithSign as false.
     */
    private fun startPayWithOrders(
            channelCode: String,
            selectChannel: PayTypeBean?,
            orders: UnPaidInfo?,
            isPayWithSign: Boolean
    ) {
        if(orders == null) return
        val orderList = orders.orders
        // An empty order list ends here, which also keeps the orderInfoBeanList[0] read below in
        // range.
        if(orderList.isEmpty()) return

        val aggregateData = AggregateData()
        val orderInfoBeanList = ArrayList<OrderInfoBean>()
        for(order in orderList) {
            // Unlike startAggregatePay, a null order is still added, with guid and amount set to
            // the text "null" and an empty business type.
            val guid = order?.guid + ""
            val amount = order?.amount + ""
            val orderInfoBean = OrderInfoBean()
            orderInfoBean.guid = guid
            orderInfoBean.amount = amount
            orderInfoBean.businessType = if (order == null) {
                ""
            } else {
                order.businessType.let {
                    if(it.isNullOrBlank()) businessType ?: ""
                    else it
                }
            }
            orderInfoBeanList.add(orderInfoBean)
        }
        aggregateData.payProjectGuid = payProjectGuid
        // frontPageId still comes from the cached repo info, while the amount comes from the
        // confirmed orders.
        aggregateData.frontPageId = UnpaidRepo.getOrderInfo()!!.frontPageId
        aggregateData.payAndGranted = isPayWithSign
        aggregateData.ordersData = orderInfoBeanList
        aggregateData.amount = orders.totalAmount.toDouble()
        aggregateData.channel = channelCode
        aggregateData.marketId = marketId
        aggregateData.actionOrigin = "DefaulterCashier"
        aggregateData.hasBundleSaleInfo = hasBundleSale
        // Example: two confirmed orders give "9"; a single order of type "3" gives "3".
        aggregateData.businessType = if(orderInfoBeanList.size > 1) {
            MULTI_BUSINESS_TYPE
        } else {
            orderInfoBeanList[0].businessType
        }
        aggregateData.creditModel = "normal"
        aggregateData.signChannel = ""
        aggregateData.alipayOperationInfo = selectChannel?.alipayOperationInfo
        selectChannel?.fqInfos?.also {
            val info = PayChannelDataTransfer.getSelectedFqInfo(it)
            info?.also { fqInfo ->
                aggregateData.fqNum = fqInfo.fqNum
                aggregateData.fqSellerPercent = fqInfo.fqSellerPercent
            }
        }

        // Only the aggregate data is set here, not a channel bean; channel details reach the
        // manager through channelCode, alipayOperationInfo and the instalment fields.
        val hbAllPay = HBAllPayManager(context as Activity)
        hbAllPay.setAggregateData(aggregateData)
        hbAllPay.setAggregateResultListener(object : AggregateResultListener {

            override fun onFail(code: Int, msg: String) {
                if (!((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
                    handleResultCode(code)
                    showToast(context, msg)
                    loadTemplate(mapFailureText(channelCode))
                }
            }

            override fun onSuccess() {
                if (!((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
                    onPaySuccess()
                }
            }
        })
        hbAllPay.setArearCallBackListener {
            it?.also { data ->
                reportFundChannels(data.channel)
            }
        }
        hbAllPay.startPay()
    }

    /**
     * Sends up to three exposure events: one for product ids, one for card types, and a combined
     * one only when both are present. A blank input skips its events.
     */
    private fun reportBundlingSale(productId: String, cardType: String, businessTradeNo: String?) {
        if(productId.isNotBlank()) {
            HiUBT.getInstance().track(
                    ExposeEvent("alphapay", "alphapay_bundlingsale","alphapay_cardtype", "alphapay_cardtype", 1).apply {
                        putBusinessInfo("productId", productId)
                    }
            )
        }
        if(cardType.isNotBlank()) {
            HiUBT.getInstance().track(
                    ExposeEvent("alphapay", "alphapay_bundlingsale","alphapay_cardtype", "alphapay_cardtype", 1).apply {
                        putBusinessInfo("CardType", cardType)
                    }
            )
        }
        if(productId.isNotBlank() && cardType.isNotBlank()) {
            HiUBT.getInstance().track(ExposeEvent(
                    "platform","platform_待支付收银台搭售","platform_apptiedsale","platform_apptiedsale", 1
            ).apply {
                putBusinessInfo("coupon_itemid", productId)
                putBusinessInfo("businessType", cardType)
                putBusinessInfo("business_trade_no", businessTradeNo ?:"")
            })
        }
    }

    /**
     * Adds a comma after each value except the one at lastIndex. Example: values a, b, c with
     * lastIndex 2 give "a,b,c".
     */
    private fun appendWithComma(builder: StringBuilder, value: String, index: Int, lastIndex: Int) {
        builder.append(value)
        if (index != lastIndex) builder.append(",")
    }

    /**
     * Joins the non-blank ids of the products being confirmed and sends one click event when the
     * joined text is not blank; an empty list sends nothing.
     */
    private fun reportSelectedProducts(selectedProducts: List<CouponDetailBean>) {
        if(selectedProducts.isNotEmpty()) {
            val sb = StringBuilder()
            for((index, product) in selectedProducts.withIndex()) {
                val productId = product.productId
                if(!productId.isNullOrBlank()) {
                    sb.append(productId)
                    if(index != selectedProducts.size-1) {
                        sb.append(",")
                    }
                }
            }
            val mergePidAndBtAll = sb.toString()
            if(mergePidAndBtAll.isNotBlank()) {
                HiUBT.getInstance().track(
                        ClickButtonEvent("alphapay", "alphapay_bundlingsale","alphapay_cardtype")
                                .apply {
                                    putBusinessInfo("productId", sb.toString())
                                }
                )
            }
        }
    }

    /**
     * pageOut picks the leave event (sent from onDestroy) over the view event (sent from refresh).
     * Both carry the business types last joined by buildOrderSummary.
     */
    private fun reportPageView(pageOut: Boolean) {
        val baseUbtEvent = if(pageOut) {
            PageViewOutEvent("platform","platform_待支付收银台搭售")
        } else {
            PageViewEvent("platform", "platform_待支付收银台搭售")
        }
        baseUbtEvent.putBusinessInfo("businessType", businessTypeBuilder.toString())
        HiUBT.getInstance().track(baseUbtEvent)
    }

    /**
     * 映射失败关键字的文本，供模板调用
     * @param channelCode String
     * @return String
     */
    private fun mapFailureText(channelCode: String) = when {
        channelCode == PayTypeEnum.ALI_PAY.channelCode -> {
            "platform_DC_ALI_PAYFAILED"
        }
        channelCode == PayTypeEnum.ALI_NO_PWD_PAY.channelCode -> {
            "platform_DC_ALISIGN_PAYFAILED"
        }
        channelCode == PayTypeEnum.HUABEIPRE_PAY.channelCode -> {
            "platform_DCashier_Huabei_pay_Failed"
        }
        else -> ""
    }

    /**
     * PayChannel曝光事件
     * @param data PayTypeData
     * @param isShowText String
     */
    private fun reportPayChannelExpose(data: PayTypeData, isShowText: String) {
        val exposeEvent = ExposeEvent(
                "platform",
                "DefaulterCashier",
                "DefaulterCashier_PayChannel_expose",
                "DefaulterCashier_PayChannel_expose",
                1)

        //payScheme 支付通道列表
        if(!(EmptyUtils.isEmpty(data.channelList))) {//埋点支付通道的顺序
            // Serialising the channel list is guarded, so a JSON failure only drops payScheme and
            // the event is still sent.
            try {
                val payScheme = JsonUtils.toJson(data.channelList)
                exposeEvent.putBusinessInfo("payScheme", payScheme)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // DiscountTag is "OtherDiscount" whenever the last selected channel supplied a non-empty
        // marketing activity id; otherwise it is "NO".
        exposeEvent.putBusinessInfo("DiscountTag",if (marketId.isNullOrEmpty().not()) "OtherDiscount" else "NO")
        //协议支付开关状态
        exposeEvent.putBusinessInfo("AgreementPaySwitch",isShowText)
        exposeEvent.putBusinessInfo("text", data.moreChannelTip ?:"")
        exposeEvent.putBusinessInfo("Pay_SessionID", paySessionId)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * 搭售场景支付确认接口
     * @param channelInfo ChannelInfo
     */
    private fun confirmOrder(channelInfo: ChannelInfo) {
        // Returns at once when the repo holds no confirm order.
        val confirmOrder = UnpaidRepo.getConfirmOrder()?: return

        // The request is built and awaited inside the presenter's coroutine scope, so the click
        // handler returns before the network call finishes.
        coroutine.launch {
            val request = ConfirmProductRequest()
            request.guid = confirmOrder.guid
            request.source = 1
            request.businessType = resolvePayBusinessType()
            // Only products marked isSelect, across all orders, are sent, and those same products
            // are tracked.
            val productList: MutableList<CouponDetailBean> = ArrayList()
            UnpaidRepo.getOrderInfo()?.orders?.forEach {
                it.products?.also { products ->
                    val selectedProducts = products.filter { product -> product.isSelect }
                    productList.addAll(selectedProducts)
                }
            }
            request.products = productList

            reportSelectedProducts(productList)

            // Every preferential entry of every order is sent.
            val decreaseList: ArrayList<DecreaseBean> = ArrayList()
            UnpaidRepo.getOrderInfo()?.orders?.forEach {
                it.preferentials?.also { preferentials ->
                    decreaseList.addAll(preferentials)
                }
            }

            request.preferentials = decreaseList
            val netResponse = UnpaidNetClient.getService(UnpaidService::class.java).confirmProduct(request)
            val response = netResponse.await()
            // Loading is hidden before the result is checked, on success and API failure alike.
            getPayView()?.hideLoading()
            // On success the server's order set (response.data) is paid, not the cached one, with
            // sign-and-pay off; null data makes startPayWithOrders return without paying.
            if(response.isSuccess) {
                val paymentChannel = channelInfo.selectChannel
                val channelCode = paymentChannel?.channelCode ?: ""
                startPayWithOrders(channelCode, paymentChannel, response.data, false)
            }
            // An API failure runs the same result-code handling as a pay failure and toasts the
            // server message.
            if(response.isApiFailed) {
                handleResultCode(response.code)
                showToast(context, response.msg)
            }
        }
    }

    /**
     * 加载模板
     *
     * @param templateId The id of template
     */
    private fun loadTemplate(templateId: String?) {
        // A null or blank id, such as an unmapped failure channel, loads nothing.
        if(templateId.isNullOrBlank()) return

        val sinanEngineManager = SNTemplateManager.instance
        sinanEngineManager.prepareTemplate(context, "platform", templateId, object : SNTemplateLifeCycleListener() {

            // A failed template preparation is ignored.
            override fun onPrepareFailed(result: TemplatePrepareResult) {
            }

            override fun onTemplateViewAttached(templateView: TemplateView) {
                // The template is shown only while the presenter is not destroyed.
                if (!isDestroy() && context != null) {
                    templateView.show()
                }
            }
        })
    }

    /**
     * 构造当前订单摘要
     */
    private fun buildOrderSummary() {
        // The builders are cleared first so repeated calls do not pile onto earlier summaries.
        orderIdBuilder.clear()
        productIdBuilder.clear()
        businessTypeBuilder.clear()

        val orders = UnpaidRepo.getOrderInfo()?.orders
        orders?.forEachIndexed { index, unpaidOrder ->
            // 用orderId拼接business_trade_no
            val orderId = unpaidOrder.orderId ?: ""
            // Order ids are joined by position, and a null orderId still takes a slot as an empty
            // string. Example: ids A, null, C give "A,,C".
            appendWithComma(orderIdBuilder, orderId, index, UnpaidRepo.getOrderInfo()!!.orders!!.size-1)
            val products = unpaidOrder.products
            products?.also { paymentProducts ->
                if(paymentProducts.isNotEmpty() && productIdBuilder.toString().isNotBlank()) {
                    productIdBuilder.append(",")
                }
                if(paymentProducts.isNotEmpty() && businessTypeBuilder.toString().isNotBlank()) {
                    businessTypeBuilder.append(",")
                }
                paymentProducts.forEachIndexed { productIndex, paymentProduct ->
                    val productId = paymentProduct.productId
                    if(!productId.isNullOrBlank()) {
                        val lastIndex = paymentProducts.size - 1
                        appendWithComma(productIdBuilder, productId, productIndex, lastIndex)
                        // A product's business type is added only when its id is also non-blank,
                        // and only if the type itself is not blank.
                        val businessType = paymentProduct.businessType
                        if(!businessType.isNullOrBlank()) {
                            appendWithComma(businessTypeBuilder, businessType, productIndex, lastIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * 已刷新页面后再次确认是否有订单需要搭售营销
     */
    private fun hasOrderWithProducts(): Boolean {
        // True when at least one cached order carries a non-empty product list; a null order info
        // or order list gives false.
        return UnpaidRepo.getOrderInfo()?.orders?.find {
            !it.products.isNullOrEmpty()
        } != null
    }

    /**
     * 刷新视图
     */
    private fun refreshPayView() {
        // resolvePayBusinessType may set paymentSwitch to "Y". The field is copied into the local
        // after that first call, so the copy already reflects it.
        getPayView()?.apply {
            val resolveBusinessType = resolvePayBusinessType()
            val paymentSwitch = this@UnpaidPresenterImpl.paymentSwitch
            // Scene becomes DEFAULT_SCENE whenever the pay business type is the multi type, even
            // for one order whose product type differs from its order type.
            val scene = if(resolvePayBusinessType() == MULTI_BUSINESS_TYPE) {
                DEFAULT_SCENE
            } else {
                this@UnpaidPresenterImpl.scene
            }
            // The !! reads need non-null order info. This method is called only from refresh,
            // after its validity check.
            loadChannel(
                    resolveBusinessType,
                    paymentSwitch,
                    scene,
                    UnpaidRepo.getOrderInfo()!!.totalAmount,
                    UnpaidRepo.getOrderInfo()!!.orders,
                    UnpaidRepo.getOrderInfo()!!.displayMode ?: DisplayModeEnum.NORMAL,
                    hasBundleSale)
        }
    }

    /**
     * 解析场景化业务类型（单条订单即业务场景值，多条合并为9,scene固定为501）
     */
    private fun resolveBusinessType() {
        // Needs non-null order info and orders. One order supplies its own businessType and scene
        // and, if it has products, the first product's business type. Any other count uses the
        // multi type with DEFAULT_SCENE.
        val orders = UnpaidRepo.getOrderInfo()!!.orders!!
        when (orders.size) {
            1 -> {
                businessType = orders[0].businessType
                scene = orders[0].scene
                val products = orders[0].products
                if (!products.isNullOrEmpty()) {
                    singleProductBusinessType = products[0].businessType?:""
                }
            }
            else -> {
                businessType = MULTI_BUSINESS_TYPE
                scene = DEFAULT_SCENE
            }
        }
    }

    /**
     * * 解析用于支付的业务类型（单条订单可获取单品的business_type，则直接用，非单品直接用订单的场景化；多条订单
     * 统一使用9）
     * @return [String]
     */
    private fun resolvePayBusinessType(): String? {
        // Example: order type "3" with product type "3" gives "3"; order type "3" with product
        // type "5" gives "9" and sets paymentSwitch to "Y"; no product type gives the order type.
        return if (singleProductBusinessType.isNullOrBlank()) {
            businessType
        } else {
            if (businessType == MULTI_BUSINESS_TYPE || singleProductBusinessType == businessType) {
                businessType
            } else {
                paymentSwitch = "Y"
                MULTI_BUSINESS_TYPE
            }
        }
    }

    /**
     * 更多支付方式点击埋点
     */
    private fun reportMoreClick() {
        // Tracks the more-payment-methods click under the current paySessionId.
        val clickButtonEvent = ClickButtonEvent(
                "platform",
                "DefaulterCashier",
                "DefaulterCashier_More")
        clickButtonEvent.putBusinessInfo("Pay_SessionID", paySessionId)
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * Resets the pay-result manager and clears cached order info before closing, as
     * CODE_ORDER_CLEARED does, but also shows a success message.
     */
    private fun onPaySuccess() {
        UnpaidPayResultManager.getInstance().reset()
        UnpaidRepo.clearOrderInfo()
        view?.showMessage("支付成功")
        view?.finishPage()
    }

    override fun refresh() {
        // With valid cached order info it fills the view and the state below; otherwise it reports
        // a failure and closes.
        if(isValidInfo(UnpaidRepo.getOrderInfo())) {
            lifeCollection = UnpaidRepo.getOrderInfo()?.lifeCollection

            //初次刷新时，若可获取到orders中的单条信息，则获取单条信息中的businessType用于后续支付接口
            resolveBusinessType()

            view?.showUnpaidInfo(UnpaidRepo.getOrderInfo()!!)
            //存在营销产品，弹出营销专属弹窗
            val hasOrderNeedSale = UnpaidRepo.getOrderInfo()?.orders?.find {
                !it.products.isNullOrEmpty()
            }
            if(hasOrderNeedSale != null) {
                hasBundleSale = "Y"
            }

            // Must run after resolveBusinessType, because it reads businessType, scene and
            // singleProductBusinessType set there.
            refreshPayView()

            //拼接 coupon_itemid
            if (selectedProductIds == null) selectedProductIds = hashSetOf()
            // Products the server already marks as selected are added to selectedProductIds, which
            // makes onChannelSelected go through confirmOrder. Each product also sends a banner
            // exposure event.
            UnpaidRepo.getOrderInfo()?.orders?.forEach {
                it.products?.forEach { product ->
                    if (product.isSelect) selectedProductIds?.add(product.productId)
                    UnpaidUBTUtils.trackTyingBannerExposure(paySessionId, it, product)
                }
            }

            // Built before reportBundlingSale and the page-view event, both of which read the
            // builders.
            buildOrderSummary()

            if (hasOrderNeedSale != null) {
                view?.showCouponDialog()
                reportBundlingSale(
                        productIdBuilder.toString(),
                        businessTypeBuilder.toString(),
                        orderIdBuilder.toString()
                )
            }
            reportPageView(false)
        }else {
            // Invalid order info reports a -1002 result with a network-error message and closes
            // the page.
            UnpaidPayResultManager.getInstance().showResult(-1002, "网络异常，请稍后再试")
            getPayView()?.finishPage()
        }
    }

    override fun selectChannel(data: PayTypeData, signSwitchState: String) {
        // Only the first selection records the cashier-view entry event. Every selection updates
        // the channel, project guid and marketing id that the next pay call reads.
        if (payTypeData == null) UnpaidUBTUtils.trackCashierView(context, paySessionId, data, signSwitchState, true)
        payTypeData = data
        payProjectGuid = data.payProjectGuid?:""
        marketId = data.marketingActivityId
        view?.showErrorDialog(data.activityDisplayText, data.payButtonText)
        reportPayChannelExpose(data, signSwitchState)
    }

    override fun onChannelSelected(info: ChannelInfo?) {
        // A null channel only shows a message and tracks nothing.
        if(info == null){
            view?.showMessage("没有可用的支付渠道")
            return
        }
        // A non-empty set of selected products sends payment through confirmOrder; otherwise the
        // cached orders are paid directly with the channel's sign flag.
        val isPayProducts = !selectedProductIds.isNullOrEmpty()
        if (!isPayProducts) {
            startAggregatePay(info.selectChannel, info.payWithSign, info.channelCode?:"")
        }else {
            confirmOrder(info)
        }
        //搭售支付按钮埋点
        val clickButtonEvent = ClickButtonEvent("platform",
                "platform_待支付收银台搭售", "platform_apptiedsale")
        // These fields come from the last buildOrderSummary call, which only refresh makes.
        clickButtonEvent.putBusinessInfo("coupon_itemid", if (isPayProducts) productIdBuilder.toString() else "")
        clickButtonEvent.putBusinessInfo("businessType", businessTypeBuilder.toString())
        clickButtonEvent.putBusinessInfo("business_trade_no", orderIdBuilder.toString())
        clickButtonEvent.putBusinessInfo("PaymentTyingTag", if (isPayProducts) "True" else "False")
        HiUBT.getInstance().track(
                clickButtonEvent
        )
        //支付按钮点击事件埋点
        UnpaidUBTUtils.trackPayClick(paySessionId, info.channelCode ?: "", isPayProducts, payTypeData)
    }

    fun setView(view: IUnpaidPresenter.View?) {
        // Replaces the view used by every later callback; passing null makes the view calls here
        // do nothing.
        this.view = view
    }

    override fun setSelectedCoupons(productIds: HashSet<String>) {
        // Stores the user's product choice and reloads the order info with it, passing 1 as the
        // second argument.
        selectedProductIds = productIds
        view?.showLoading()
        UnpaidRepo.loadOrderInfo(
                context as Activity,
                1,
                productIds,
                lifeCollection,
                {
                    if(isValidInfo(it)) {
                        // forceRefresh is set only here and never cleared, so every later onResume
                        // reload also passes 1.
                        forceRefresh = true
                        getPayView()?.showUnpaidInfo(it!!)
                        getPayView()?.hideLoading()

                        //初次刷新时，若可获取到orders中的单条信息，则获取单条信息中的businessType用于后续支付接口
                        resolveBusinessType()

                        //存在营销产品，弹出营销专属弹窗
                        if(hasOrderWithProducts()) {
                            getPayView()?.showCouponDialog()
                        }
                        getPayView()?.apply {
                            // Repeats refreshPayView's channel load with the reloaded info, but
                            // does not recompute the bundle flag or rebuild the summaries.
                            loadChannel(
                                    resolvePayBusinessType(),
                                    paymentSwitch,
                                    // 合并支付时场景值固定为501
                                    if(resolvePayBusinessType() == MULTI_BUSINESS_TYPE) {
                                        DEFAULT_SCENE
                                    } else {
                                        scene
                                    },
                                    UnpaidRepo.getOrderInfo()!!.totalAmount,
                                    UnpaidRepo.getOrderInfo()!!.orders,
                                    UnpaidRepo.getOrderInfo()!!.displayMode?: DisplayModeEnum.NORMAL,
                                    hasBundleSale)
                        }
                    }else {
                        UnpaidPayResultManager.getInstance().showResult(-1002, "网络异常，请稍后再试")
                        getPayView()?.finishPage()
                    }
                },
                { code: Int, msg: String ->
                    getPayView()?.hideLoading()
                    // Load errors only hide the loading state and show the message; the page stays
                    // open with its earlier data.
                    getPayView()?.showMessage(msg)
                })
    }

    override fun submitPayment() {
        // Only tracks the click; no payment starts here.
        reportMoreClick()
    }

    override fun getPaySessionId(): String {
        return paySessionId
    }

    /**
     * 获取用于外部调用的视图
     * @return [IUnpaidPresenter.View]
     */
    fun getPayView(): IUnpaidPresenter.View? {
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the page-leave event and closes the cashier-view tracking, passing false where
        // selectChannel's first call passes true.
        reportPageView(true)
        UnpaidUBTUtils.trackCashierView(context, paySessionId, payTypeData, view?.getSessionId(), false)
    }

    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag. Every later resume reloads the order info,
        // passing 1 once a product selection has loaded successfully.
        if (firstResume) {
            firstResume = false
        }else {
            view?.showLoading()
            UnpaidRepo.loadOrderInfo(
                    context as Activity,
                    if(forceRefresh) 1 else 0,
                    selectedProductIds,
                    lifeCollection,
                    {
                        if(isValidInfo(it)) {
                            //初次刷新时，若可获取到orders中的单条信息，则获取单条信息中的businessType用于后续支付接口
                            resolveBusinessType()

                            getPayView()?.showUnpaidInfo(it!!)
                            getPayView()?.hideLoading()
                            // With no selection, the set is rebuilt from products the server marks
                            // as selected. If a selection exists but no product comes back
                            // selected, it is emptied so the next pay goes direct.
                            if (selectedProductIds.isNullOrEmpty()) {
                                selectedProductIds = hashSetOf()
                                UnpaidRepo.getOrderInfo()?.orders?.forEach { order->
                                    order.products?.forEach { product->
                                        if (product.isSelect) selectedProductIds?.add(product.productId)
                                    }
                                }
                            }else {
                                if (UnpaidRepo.getOrderInfo()?.orders?.any { order ->
                                            order.products?.any { product ->
                                                product.isSelect
                                            } == true
                                        } != true) {
                                    selectedProductIds?.clear()
                                }
                            }
                        }else {
                            UnpaidPayResultManager.getInstance().showResult(-1002, "网络异常，请稍后再试")
                            getPayView()?.finishPage()
                        }
                    },
                    { code: Int, msg: String ->
                        UnpaidPayResultManager.getInstance().showResult(code, msg)
                        // Unlike setSelectedCoupons, reload errors here go to the pay-result
                        // manager with the server's code.
                        getPayView()?.hideLoading()
                    }
            )
        }
    }
}
