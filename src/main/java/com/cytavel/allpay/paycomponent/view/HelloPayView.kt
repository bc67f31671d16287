/*
 * A payment sheet: it shows the price, an optional title, a list of pay channels with an optional
 * "more" footer that reveals folded channels, and an agreement strip whose switch belongs to the
 * checked channel. The constructor inflates the layout and wires the pay, cancel and strip taps.
 * The caller then calls setPayPrice before setPayTypeData, because the adapter is built with
 * payPrice at that moment. setPayTypeData fills hasSign, defaultOpen and mHasMianmi, which
 * resetBottomNotice and onPaySubmit read later. Row taps move the check and redraw the strip. The
 * pay button turns the checked bean into an OnPaySubmitListener.onChange call.
 */
package com.cytavel.allpay.paycomponent.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.allpay.R
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.ImageConfig
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.WXMiniProgramDebugTool
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.ui.util.NoDoubleClickListener

/**
 * Also serves as the list's item click listener, so row taps arrive in onItemClick with the
 * adapter and position.
 */
class HelloPayView : LinearLayout, BaseQuickAdapter.OnItemClickListener {

    /**
     * Position in adapter data of the checked row, or -1 when none is checked; it is recomputed
     * after footer expansion because inserted rows shift positions.
     */
    private var lastCheckIndex = -1

    private var mPayTypeData: PayTypeData ? = null
    /**
     * Set only by handleConfig when the user has not signed: true when any shown or folded channel
     * supports the agreement; resetBottomNotice uses it to decide whether the strip may appear.
     */
    private var mHasMianmi = false
    private var hasSign = false //从后台接口来的，判断用户是否开通过先免密支付再预授权
    private var defaultOpen = false    //默认开通免密
    private var switchBtn = false
    var onCancelListener: (() -> Unit)?= null
    var wxMiniProgramDebugTool: WXMiniProgramDebugTool?= null
    private var mAdapter: HelloPayTypeAdapter? = null
    private var mFoldPayTypeList: List<PayTypeBean>? = null
    private var mOnPaySubmitListener: OnPaySubmitListener? = null
    private lateinit var mContext: Context
    /**
     * When false, taps on the balance row are ignored, and the value also feeds the icon lookup in
     * getItemIcon.
     */
    private var checkBalanceEnough = false
    /**
     * Kept exactly as given, possibly empty; the adapter receives this raw value, not the "0" used
     * for display.
     */
    private var payPrice = ""



    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so init runs once whichever constructor creates the
     * view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        //添加微信小程序调试开关
        initDebugTool(context)

        this.mContext = context
        // Inflating with this as the root attaches the layout, so every later findViewById
        // resolves inside the sheet.
        LayoutInflater.from(context).inflate(R.layout.pay_view_hellopay_dialog, this)
        // Submit is triggered through onNoDoubleClick of NoDoubleClickListener, not a plain click
        // handler.
        findViewById<RelativeLayout>(R.id.pay_btn).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                onPaySubmit()
            }
        })

        findViewById<View>(R.id.cancelView).setOnClickListener {
            onCancelListener?.invoke()
        }
        initRvAdapter()
        initListener()
    }

    private fun initDebugTool(context: Context) {
        wxMiniProgramDebugTool = WXMiniProgramDebugTool(context)
        wxMiniProgramDebugTool?.initTool()
    }

    private fun initListener() {
        // A strip tap flips switchStates on the checked bean and swaps the icon to match; with no
        // checked bean getCurPayStates is false, so the icon turns "open" while setCurPayStates
        // changes nothing.
        findViewById<RelativeLayout>(R.id.auth_layout).setOnClickListener(object : OnClickListener{
            override fun onClick(view: View?) {
                if(getCurPayStates()){
                    findViewById<ImageView>(R.id.switch_auth_logo).setImageResource(R.drawable.auth_closestatus_btn)
                    setCurPayStates(false)
                } else {
                    findViewById<ImageView>(R.id.switch_auth_logo).setImageResource(R.drawable.auth_openstatus_btn)
                    setCurPayStates(true)
                }
            }
        })
    }

    private fun initRvAdapter() {
        // Change animations are disabled so the notifyItemChanged calls on check moves redraw rows
        // without a cross-fade.
        findViewById<RecyclerView>(R.id.mRv).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.mRv).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
    }

    fun setPayPrice(payPrice: String) {
        // Display falls back to "0" but the stored field keeps the raw value: setPayPrice("")
        // shows the formatted "0", yet the adapter later gets "".
        val price = if (payPrice.isEmpty()) "0" else payPrice
        this.payPrice = payPrice
        findViewById<TextView>(R.id.payPriceTv).text = mContext.getString(R.string.pay_dialog_pay_price, price)
    }

    fun setOnPaySubmitListener(listener: OnPaySubmitListener) {
        this.mOnPaySubmitListener = listener
    }

    fun setTitle(title: String?, subTitle: String?) {
        // A null or empty title leaves the header hidden; a null subtitle keeps whatever text the
        // subtitle view already had.
        if (title.isNullOrEmpty()) return
        findViewById<LinearLayout>(R.id.llTitleContainer).visibility = View.VISIBLE
        findViewById<View>(R.id.titleDivider).visibility = View.VISIBLE
        findViewById<View>(R.id.linView).visibility = View.GONE
        findViewById<TextView>(R.id.tvTitle).text = title
        if (subTitle != null) {
            findViewById<TextView>(R.id.tvSubTitle).text = subTitle
        }
    }

    fun setPayTypeData(showTypeDatas: List<PayTypeBean>
                       , foldPayTypeList: List<PayTypeBean>
                       , balance: String
                       , checkBalanceEnough: Boolean
                       , hasSigned: Boolean
                       , isDefaultOpen: Boolean
                       , payTypeData: PayTypeData ?) {
        // payTypeData is stored before the empty check, so an empty show list keeps it but leaves
        // no adapter, which makes onPaySubmit and the switch getters no-ops.
        this.mPayTypeData = payTypeData
        if (showTypeDatas.isEmpty()) return

        mPayTypeData?.channelList?.forEach{
            // Every channel's switch is reset to defaultAutoPaySwitch, or false when that is
            // absent, on each call.
            it.switchStates = mPayTypeData?.defaultAutoPaySwitch ?: false
        }

        this.checkBalanceEnough = checkBalanceEnough
        mAdapter = HelloPayTypeAdapter(payPrice, showTypeDatas.toMutableList())
        lastCheckIndex = findLastCheckIndex(showTypeDatas)

        mFoldPayTypeList = foldPayTypeList
        mAdapter?.setOnItemClickListener(this)
        // The footer is added only for a non-empty folded list; its tap moves those beans into the
        // list.
        if (mFoldPayTypeList != null && mFoldPayTypeList!!.isNotEmpty()) {
            val moreText = mPayTypeData?.moreChannelTip ?: ""
            val moreView = getMoreView(mContext, mPayTypeData?.hasActivityPop ?: false, moreText)
            if (moreView != null) {
                mAdapter?.addFooterView(moreView)
                moreView.setOnClickListener {
                    onMoreViewClick(moreView, foldPayTypeList, moreText)
                }
            }
        }
        findViewById<RecyclerView>(R.id.mRv).adapter = mAdapter
        // hasSign and defaultOpen must be set before handleConfig and handleNotice, because
        // resetBottomNotice reads both.
        defaultOpen = isDefaultOpen
        hasSign = hasSigned
        initYouhuiView()
        // handleConfig runs first because it sets mHasMianmi, which the resetBottomNotice calls in
        // handleNotice depend on.
        handleConfig(hasSigned, showTypeDatas, foldPayTypeList)
        handleNotice(showTypeDatas)
    }

    private fun initYouhuiView() {
        // Title and tag appear only with a marketing activity id; the tag is then hidden again
        // when payButtonText is empty.
        if(mPayTypeData?.marketingActivityId.isNullOrEmpty()){
            findViewById<TextView>(R.id.youhui_title).visibility = View.GONE
            findViewById<TextView>(R.id.youhui_tag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.youhui_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.youhui_tag).visibility = View.VISIBLE
            findViewById<TextView>(R.id.youhui_title).text = mPayTypeData?.activityDisplayText
            findViewById<TextView>(R.id.youhui_tag).visibility = if (mPayTypeData?.payButtonText.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.youhui_tag).text = mPayTypeData?.payButtonText
        }
    }

    private fun handleNotice(showTypeDatas: List<PayTypeBean>) {
        // Each checked bean redraws the strip, so if several are checked the last one decides what
        // is shown.
        showTypeDatas.forEach{
            if(it.isCheck){
                resetBottomNotice(it.supportAgreement,it)
            }
        }
    }


    private fun handleConfig(
        hasSigned: Boolean,
        showTypeDatas: List<PayTypeBean>?,
        allType: List<PayTypeBean>
    ) {
        // A signed user never sees the strip; mHasMianmi is left untouched in that case.
        if(hasSigned){
            //隐藏免密支付条选项
            findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.GONE
        } else {
            // Folded and shown channels are pooled: if no shown channel supports the agreement but
            // one folded channel does, the strip is still shown and mHasMianmi becomes true.
            var alldatas: MutableList<PayTypeBean> = mutableListOf()
            alldatas.addAll(allType)
            alldatas.addAll(showTypeDatas.orEmpty())
            if(checkData(alldatas)) {
                mHasMianmi = true
                //显示免密支付条选项
                findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.VISIBLE
            } else {
                mHasMianmi = false
                findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.GONE
            }
            // The checked row's agreement text and logo go into the strip with the switch hidden;
            // handleNotice runs right after and may redraw this.
            showTypeDatas.orEmpty().forEach {
                if(it.isCheck){
                    findViewById<TextView>(R.id.auth_tv).text = it.agreementText
                    findViewById<ImageView>(R.id.auth_logo).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.switch_auth_logo).visibility = View.GONE
                }
            }
        }
    }



    /**
     * Returns on the first channel with supportAgreement; an empty list gives false.
     */
    fun checkData(allType: List<PayTypeBean>): Boolean {
        allType.forEach {
            if(it.supportAgreement){
                return true
            }
        }
        return false
    }

    //处理免密下方文案信息
    fun resetBottomNotice(logoStates: Boolean, payTypeBean: PayTypeBean) {
        // Order matters: a signed user, default opening with config approval, and no
        // agreement-capable channel each hide the strip before any drawing happens.
        if(hasSign) {
            findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        } else if (defaultOpen && isDefaultPayWithSign()) {
            findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        } else if(!mHasMianmi){
            findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.GONE
        } else if(mHasMianmi){
            //显示免密条目
            findViewById<RelativeLayout>(R.id.auth_layout)?.visibility = View.VISIBLE
            // logoStates picks the agreement variant: icon, blue text and a switch restored from
            // the bean's own switchStates; otherwise a plain text variant without icon or switch.
            if(logoStates){
                findViewById<ImageView>(R.id.auth_logo)?.let {
                    it.visibility = View.VISIBLE
                    getItemIcon(payTypeBean, it)
                }
                findViewById<TextView>(R.id.auth_tv).apply {
                    this.text = payTypeBean.agreementText
                    this.setTextColor(this.resources.getColor(R.color.color_blue))
                }
                findViewById<ImageView>(R.id.switch_auth_logo).visibility = View.VISIBLE
                // setSwitchState also writes the value back to the checked bean; on a row tap the
                // new row is already checked at this point, so it receives the value.
                setSwitchState(payTypeBean.switchStates)
                findViewById<RelativeLayout>(R.id.auth_layout)?.background = resources.getDrawable(R.drawable.pay_shape_bg_bottom_radius_6)
            }
            else{
                findViewById<ImageView>(R.id.auth_logo).visibility = View.GONE
                findViewById<TextView>(R.id.auth_tv).apply {
                    this.text = payTypeBean.agreementText
                    this.setTextColor(this.resources.getColor(R.color.color_P1))
                }

                findViewById<ImageView>(R.id.switch_auth_logo).visibility = View.GONE

                // TextUtils.isEmpty treats only null or "" as empty, so whitespace text still gets
                // the gray background.
                if (TextUtils.isEmpty(payTypeBean.agreementText)) {
                    findViewById<RelativeLayout>(R.id.auth_layout)?.background = resources.getDrawable(R.drawable.pay_shape_bg_bottom_white_radius_6)
                } else {
                    findViewById<RelativeLayout>(R.id.auth_layout)?.background = resources.getDrawable(R.drawable.pay_shape_bg_bottom_gray_radius_6)
                }

                // Icon and switch were just hidden, so this reduces to a text check: agreementText
                // " " keeps the gray background yet hides the strip.
                if (findViewById<ImageView>(R.id.auth_logo).visibility == GONE
                    && findViewById<TextView>(R.id.auth_tv).text.toString()
                        .isBlank() && findViewById<ImageView>(R.id.switch_auth_logo).visibility == GONE
                ) {
                    findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.auth_layout).visibility = View.VISIBLE
                }
            }
        }
    }

    //根据配置返回
    private fun isDefaultPayWithSign(): Boolean {
        // A missing config at any level yields true, leaving defaultOpen alone to decide.
        return InitDataHolder.appConfig?.switchConfig?.payWithSignHandler?.isDefaultPayWithSign ?: true
    }

    private fun setSwitchState(isOn: Boolean) {
        setCurPayStates(isOn)
        findViewById<ImageView>(R.id.switch_auth_logo).setImageResource(if (isOn) R.drawable.auth_openstatus_btn else R.drawable.auth_closestatus_btn)
    }

    private fun getItemIcon(item: PayTypeBean, iconIv: ImageView) {
        // A null channelCode is looked up as ""; a non-positive result keeps the previous image.
        val payImage = ImageConfig.getPayTypeIcon(item.channelCode ?: "", checkBalanceEnough)
        if (payImage > 0) {
            iconIv.setImageResource(payImage)
        }
    }

    private fun getMoreView(context: Context, hasMoreDiscount: Boolean, text: String): View? {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent so the adapter can attach it as a footer; empty text falls
        // back to the default "more" string, and the red dot marks hasActivityPop.
        val view = inflater.inflate(R.layout.pay_view_hello_pay_more_item_view, null)
        view?.let {
            view.findViewById<TextView>(R.id.pay_type_more_tv).text = if (text.isNullOrEmpty()) context.getString(R.string.pay_type_defalut_more) else text
            view.findViewById<ImageView>(R.id.pay_type_more_red_point_iv).visibility = if (hasMoreDiscount) View.VISIBLE else View.GONE
        }
        return view
    }


    /**
     * Tapping the already-checked row skips the check and strip logic but still reaches the debug
     * tool below.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val theAdapter = adapter as HelloPayTypeAdapter
        val data = theAdapter.data[position] as PayTypeBean
        //支付方式暂时不可用
        if (data.channelCode.equals(PayTypeEnum.BALANCE_PAY.channelCode) && !checkBalanceEnough) return

        // Example: rows A (checked, 0) and B; tapping B at 1 checks B, unchecks A, rebinds both
        // rows, redraws the strip for B and stores 1.
        if (lastCheckIndex != position) {
            (theAdapter.data[position] as PayTypeBean).isCheck = true
            theAdapter.notifyItemChanged(position)
            if (hasLastCheck()) {
                (theAdapter.data[lastCheckIndex] as PayTypeBean).isCheck = false
                theAdapter.notifyItemChanged(lastCheckIndex)
            } else {
                // With nothing checked in the list, a check held by a folded bean is cleared
                // instead, keeping a single checked channel.
                resetFoldListCheckStatus(theAdapter)
            }
            resetBottomNotice((theAdapter.data[position] as PayTypeBean).supportAgreement, theAdapter.data[position] as PayTypeBean)
            lastCheckIndex = position
        }

        //这里是调试代码
        wxMiniProgramDebugTool?.updateEnv(data.userName ?: ""){
            // The debug tool's callback rewrites payChannel on the tapped bean and refreshes the
            // whole list.
            data.payChannel = wxMiniProgramDebugTool?.getWxMiniProgramRequestTypeName()
            theAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Routing per checked item: hasSign always uses the plain channelCode; otherwise the agreement
     * channel (selectGrant true) is used when defaultOpen and the config both hold and the item
     * supports it, or when the item's switch is on and it supports it.
     */
    private fun onPaySubmit() {
        // Any missing adapter, listener or data makes the pay tap do nothing.
        if (mAdapter == null || mOnPaySubmitListener == null || mAdapter?.data.isNullOrEmpty()) {
            return
        }
        for (item in mAdapter!!.data) {
            if (item.isCheck) {
                // The instalment passed along is the first fqInfos entry with hasSelected true, or
                // null.
                val needHuabei = getNeedHuabei(item.fqInfos)
                if (hasSign) { //根据接口走的是普通支付
                    gotoPay(item.channelCode , needHuabei, false, item)
                    break
                } else {
                    if(defaultOpen && isDefaultPayWithSign()){  //根据配置走的是预授权
                        if(item.supportAgreement){  //支持免密
                            gotoPay(item.agreementChannelCode, needHuabei, true, item)
                        } else { //非免密支持
                            gotoPay(item.channelCode, needHuabei, false, item)
                        }
                        break
                    } else {    //非默认开通
                        if(item.switchStates && item.supportAgreement){ //开关打开并且支持免密
                            gotoPay(item.agreementChannelCode, needHuabei, true, item)
                        } else {
                            gotoPay(item.channelCode, needHuabei, false, item)
                        }
                    }
                }
            }
        }
    }

    private fun gotoPay(code: String?, huaBeiInfoBean: HuaBeiInfoBean?, selectGrant: Boolean, channelData: PayTypeBean) {
        // A null code produces no listener call at all.
        code?.let {
            mOnPaySubmitListener?.onChange(
                it,
                selectGrant,
                huaBeiInfoBean,
                channelData
            )
        }
    }

    private fun getNeedHuabei(hbFqList: List<HuaBeiInfoBean>?): HuaBeiInfoBean? {
        if (hbFqList.isNullOrEmpty()) return null
        hbFqList.forEach {
            if (it.hasSelected == true) return it
        }
        return null
    }

    private fun findLastCheckIndex(list: List<PayTypeBean>): Int {
        // Returns the first checked position, or -1 when none is checked.
        list.forEachIndexed { index, item ->
            if (item.isCheck) {
                return index
            }
        }
        return -1
    }

    private fun hasLastCheck(): Boolean {
        return lastCheckIndex != -1
    }

    private fun resetFoldListCheckStatus(adapter: HelloPayTypeAdapter) {
        // Folded beans are cleared only while the footer is still attached, that is before they
        // have been inserted into the list.
        if (adapter.footerLayoutCount > 0) {
            mFoldPayTypeList?.forEach {
                if (it.isCheck) it.isCheck = false
            }
        }
    }

    fun setSubmitBtnEnable(enabled : Boolean){
        findViewById<RelativeLayout>(R.id.pay_btn).isEnabled = enabled
    }


    /**
     * type is either channelCode or agreementChannelCode; onPaySubmit passes selectGrant true only
     * together with agreementChannelCode.
     */
    interface OnPaySubmitListener {
        fun onChange(type: String, selectGrant: Boolean, huaBeiInfoBean: HuaBeiInfoBean?, channelData: PayTypeBean)
    }

    internal fun onMoreViewClick(moreView: View, list: List<PayTypeBean>, moreText: String) {
        // The footer count guard turns repeat taps into no-ops once the footer is gone.
        if (mAdapter != null && mAdapter!!.footerLayoutCount > 0) {
            mAdapter!!.removeFooterView(moreView)
            // Each folded bean is inserted at its own position field in list order, so each
            // earlier insert shifts the rows after it.
            list.forEach {
                mAdapter!!.addData(it.position, it)
            }
            lastCheckIndex = findLastCheckIndex(mAdapter!!.data)
            // Records a click event carrying the "more" text once the list has been expanded.
            val event = ClickButtonEvent("platform", "StandardCashier", "StandardCashier_More")
            event.putBusinessInfo("text", moreText)
            HiUBT.getInstance().trackEvent(event)
        }
    }


    fun getCurPayStates():Boolean{
        // Reads the switch of the checked bean; false when nothing is checked or no adapter
        // exists.
        return getCurrentCheckData()?.switchStates ?: false
    }

    fun setCurPayStates(states: Boolean){
        // Applies to every checked bean; with no adapter or no checked bean it changes nothing.
        mAdapter?.data?.forEach {
            if(it.isCheck) it.switchStates = states
        }
    }

    private fun getCurrentCheckData(): PayTypeBean?{
        return mAdapter?.data?.find {
            it.isCheck
        }
    }

    fun getIsShowNoPwdPay(): Boolean {
        // Reflects the last handleConfig result, so it stays false until setPayTypeData has run
        // with an unsigned user.
        return mHasMianmi
    }

}
