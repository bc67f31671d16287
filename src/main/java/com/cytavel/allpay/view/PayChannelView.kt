/*
 * Loads the payment channels for an order into a list, lets the user pick one, and works out
 * whether that choice pays through a signing agreement. load() marks the view busy, stores the
 * order, and fetches the balance. It then calls realLoad(), which requests the channel list on the
 * io scheduler and handles the result on the main thread. On success the data is split into shown
 * and folded lists, the adapter gets the shown list, and the sign area is updated. On failure a
 * default list is shown instead. curSelectType is shared by the click handlers, the sign area and
 * getCurrentChannel(), which reads it to pick the channel code.
 */
package com.cytavel.allpay.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.cytavel.allpay.R
import com.cytavel.allpay.init.IBalanceListener
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.ImageConfig
import com.cytavel.allpay.paycomponent.PayChannelDataTransfer
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.PayTypeListRequestHelper
import com.cytavel.allpay.paycomponent.listener.OnChannelLoadCallback
import com.cytavel.allpay.paycomponent.model.entity.PayModel
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.DeviceUtils
import com.cytavel.allpay.utils.WXMiniProgramDebugTool
import com.cytavel.networking.http.core.callback.ApiObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.all_pay_channel_view.view.*

class PayChannelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

	// 当前支持的支付渠道列表
	private var mPayChannelInfo: PayTypeData? = null

	// 将折叠的支付渠道放到这个集合中
	private val mFoldPayTypeDatas = mutableListOf<PayTypeBean>()
	// Channels visible before expanding; refilled by showChannel() and handed to the adapter with
	// setNewData.
	private val mShowPayTypeDatas = mutableListOf<PayTypeBean>()
	// Set once by the More row and never reset here; passed to fillPayTypeList on later loads.
	private var isClickedExpand: Boolean = false
	private lateinit var mAdapter: PayChannelAdapter
	// LOADING makes load() return at once, so overlapping requests are dropped until a result,
	// failure or early exit sets FINISH.
	private var mLoadState: Int = PAGE_INIT
	// Stays at its previous value when the balance fetch fails, and is passed to fillPayTypeList.
	private var mBalance = "0"
	private var defaultChannelSetting: String? = ""
	// When true, setSignState hides the sign area and the user's switch no longer triggers signing
	// in getCurrentChannel(). isDefaultOpenSign still does.
	private var isForceClosePayWithSignUI = false

	// Becomes "ON" in setSignState when defaultAutoPaySwitch is set; nothing here sets it back to
	// "NONE".
	var signSwitchState = "NONE"

	// Called when a network result arrives after the hosting Activity is finishing or destroyed.
	var onLoadActivityFinishListener: (() -> Unit)? = null

	// Receives the current text of the More label.
	var onMoreBtnClick: ((String) -> Unit)? = null
	var onChannelLoadCallback: OnChannelLoadCallback? = null

	private var mPayParams: PayModel? = null

	var wxMiniProgramDebugTool: WXMiniProgramDebugTool? = null

	companion object {

		const val FINISH = 0
		const val LOADING = 1

		const val PAGE_INIT = 0
	}

	init {
		mAdapter = PayChannelAdapter(arrayListOf())
		LayoutInflater.from(context).inflate(R.layout.all_pay_channel_view, this)
		initRecyclerView()
		// Expanding appends every folded channel to the adapter and hides the row, so it can
		// happen only once per layout.
		findViewById<RelativeLayout>(R.id.rlMore).setOnClickListener {
			isClickedExpand = true
			rlMore.visibility = View.GONE
			mAdapter.addData(mFoldPayTypeDatas)
			onMoreBtnClick?.invoke(pay_type_more_tv.text.toString())
		}
		// Flips the switch of the selected channel only; does nothing while no channel is
		// selected.
		findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
			// 设置选中item的开关
			curSelectType?.apply {
				switchStates = !switchStates

				// 根据开关状态更新签约区域的ui
				checkSignContentWithSelectChannel()
			}
		}

		// 初始化debug tool
		this.wxMiniProgramDebugTool = WXMiniProgramDebugTool(context)
		// The debug tool is created in init, so it is never null unless a caller clears it.
		this.wxMiniProgramDebugTool?.apply {
			initTool()
		}
	}

	fun setDefaultChannelSetting(channelSetting: String?): PayChannelView {
		defaultChannelSetting = channelSetting
		return this
	}

	private var curSelectType: PayTypeBean? = null

	private fun initRecyclerView() {
		channelListView.adapter = mAdapter
		channelListView.layoutManager = LinearLayoutManager(context)
		channelListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
			override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
				val itemPosition: Int = parent.getChildLayoutPosition(view)
				// Every item except the first gets 12dp of top spacing.
				if (itemPosition != 0) {
					outRect.top = DeviceUtils.dp2px(context, 12f)
				}
			}
		})
		val itemAnimator = channelListView.itemAnimator as SimpleItemAnimator?
		if (itemAnimator != null) {
			// Turning off change animations stops the cross-fade that notifyDataSetChanged would
			// otherwise run on each item.
			itemAnimator.supportsChangeAnimations = false
		}
		mAdapter.setOnItemClickListener { adapter, _, position ->
			val bean = mAdapter.data[position] as PayTypeBean
			val amount = mPayParams?.amount ?: "0"
			// A balance channel whose balance does not cover the amount ignores the click: the
			// selection and the sign area stay unchanged. Example: amount "50" with accountBalance
			// "20" returns here.
			if (bean.channelCode == PayTypeEnum.BALANCE_PAY.channelCode
					&& !PayChannelDataTransfer.checkEnoughPay(amount, bean.accountBalance
									?: "0")) {
				return@setOnItemClickListener
			} else {
				adapter.getItem(position)
				// Checks and unchecks only when the channel code differs, so tapping the current
				// choice changes nothing.
				if (this.curSelectType?.channelCode != bean.channelCode) {
					bean.isCheck = true
					this.curSelectType?.isCheck = false
					mAdapter.notifyDataSetChanged()
					this.curSelectType = bean
				}
			}
			val miniProgramDebugTool = wxMiniProgramDebugTool
			// With the debug tool present, updateEnv's callback rewrites the bean's payChannel and
			// reselects it after the environment changes.
			if (miniProgramDebugTool != null) {

				val userName = bean.userName ?: ""
				miniProgramDebugTool.updateEnv(userName) {
					bean.payChannel = wxMiniProgramDebugTool?.wxMiniProgramRequestTypeName
					mAdapter.notifyDataSetChanged()
					curSelectType = bean
				}
			}

			// 手动刷新内容区域的Ui
			checkSignContentWithSelectChannel()
		}
	}

	private fun setPayParams(payModel: PayModel) {
		this.mPayParams = payModel
		mAdapter.amount = payModel.amount
	}

	public fun setOnChannelLoadListener(callback: OnChannelLoadCallback?) {
		this.onChannelLoadCallback = callback
	}

	// Drops the call while a load is running. Balance success or failure both go on to realLoad().
	fun load(payParams: PayModel) {
		if (mLoadState == LOADING) {
			return
		}
		onLoading()
		setPayParams(payParams)
		InitDataHolder.getAppConfig()?.balanceInfo?.getBalance(object : IBalanceListener {
			override fun onSuccess(balance: String) {
				mBalance = balance
				realLoad()
			}

			override fun onFail(code: Int, msg: String) {
				realLoad()
			}

		}) ?: run {
			onLoadFinish()
			showDefaultChannel()
		}
	}

	private fun showDefaultChannel() {
		resetData()
		showChannel(null)
	}

	private fun realLoad() {
		// Without orders, loading ends with no request and no list shown.
		val orders = mPayParams?.orders ?: run {
			onLoadFinish()
			return
		}
		HelloAllPayNetClient.getService(PayComponetService::class.java)
				.checkPayTypeList(
						PayTypeListRequestHelper.getRequestByPayChannelView(
								context,
								mPayParams?.businessType,
								mPayParams?.scene,
								orders,
								defaultChannelSetting,
								mPayParams?.useClientBizType
						)
				)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : ApiObserver<PayTypeData>() {
					override fun onApiSuccess(data: PayTypeData) {
						super.onApiSuccess(data)
						// Skips all view work once the Activity is going away.
						if (checkActivityClose()) return
						onLoadFinish()
						resetData()

						mPayChannelInfo = data
						showChannel(data)
						setSignState(data)
						onChannelLoadCallback?.onSuccess(mPayChannelInfo)
					}

					override fun onApiFailed(code: Int, msg: String?) {
						super.onApiFailed(code, msg)
						if (checkActivityClose()) return
						onChannelLoadCallback?.onFail(code, msg ?: "")
						onLoadFinish()
						// For code 4005 the callback is told and the current list is left as it
						// is, with no default list.
						if (4005 == code) return
						showDefaultChannel()
					}

					// A login or token problem is handled like a failure: the default list is
					// shown.
					override fun notLoginOrTokenInvalid() {
						super.notLoginOrTokenInvalid()
						onLoadFinish()
						showDefaultChannel()
					}

				})
	}

	private fun checkActivityClose(): Boolean {
		val act = context
		if (act is Activity) {
			if (act.isFinishing || act.isDestroyed) {
				onLoadActivityFinishListener?.invoke()
				return true
			}
		}
		return false
	}

	/**
	 * 加载中
	 */
	private fun onLoading() {
		mLoadState = LOADING
	}

	private fun resetData() {
		mFoldPayTypeDatas.clear()
		mShowPayTypeDatas.clear()
	}

	private fun onLoadFinish() {
		mLoadState = FINISH
	}

	// The sign area is shown only when not yet signed, not opened by default, a channel supports
	// signing, and the UI is not force-closed.
	private fun setSignState(data: PayTypeData) {
		if (!data.signState &&
				!data.isDefaultOpenSign &&
				data.hasSupportSignChannel() &&
				!isForceClosePayWithSignUI) {
			findViewById<RelativeLayout>(R.id.sign_layout).visibility = View.VISIBLE
			if (data.defaultAutoPaySwitch) {
				signSwitchState = "ON"
			}
		} else {
			findViewById<RelativeLayout>(R.id.sign_layout).visibility = View.GONE
		}

		// Refreshes the area's icon, text, switch and background for whatever is selected now.
		checkSignContentWithSelectChannel()
	}

	/**
	 * 根据已选择的渠道，动态更新AgreementArea的icon，content
	 */
	internal fun checkSignContentWithSelectChannel() {
		// Does nothing while no channel is selected.
		curSelectType?.apply selectType@{
			if (this.supportAgreement) {
				findViewById<ImageView>(R.id.sign_logo).apply {
					this.visibility = View.VISIBLE
					getItemIcon(this@selectType, this)
				}
				findViewById<TextView>(R.id.auth_tv).apply {
					this.text = this@selectType.agreementText
					this.setTextColor(this.resources.getColor(R.color.color_0b88ff))
				}
				findViewById<ImageView>(R.id.iv_switch).apply {
					this.visibility = View.VISIBLE
					setSwitchState(this@selectType.switchStates)
				}

				findViewById<RelativeLayout>(R.id.sign_layout)?.apply {
					this.background = resources.getDrawable(R.drawable.all_pay_shape_new_bg_bottom_radius_6)
				}
			} else {
				findViewById<ImageView>(R.id.sign_logo).apply {
					this.visibility = View.GONE
				}
				findViewById<TextView>(R.id.auth_tv).apply {
					this.text = this@selectType.agreementText
					this.setTextColor(this.resources.getColor(R.color.color_5e6266))
				}
				findViewById<ImageView>(R.id.iv_switch).apply {
					this.visibility = View.GONE
				}
				// Without agreement text the area gets a white background; otherwise it gets a
				// gray one.
				if (TextUtils.isEmpty(curSelectType?.agreementText)) {
					findViewById<RelativeLayout>(R.id.sign_layout)?.apply {
						this.background = resources.getDrawable(R.drawable.pay_shape_bg_bottom_white_radius_6)
					}
				} else {
					findViewById<RelativeLayout>(R.id.sign_layout)?.apply {
						this.background = resources.getDrawable(R.drawable.all_pay_shape_bg_bottom_new_gray_radius_6)
					}
				}
			}
		}
	}

	private fun getItemIcon(item: PayTypeBean, iconIv: ImageView) {
		val iconId = ImageConfig.getPayTypeIcon(item.channelCode
				?: "", PayChannelDataTransfer.checkEnoughPay(mPayParams?.amount
				?: "0", item.accountBalance ?: "0"))
		// A non-positive id leaves the previous image in place.
		if (iconId > 0) {
			iconIv.setImageResource(iconId)
		}
	}

	private fun setSwitchState(isOn: Boolean) {
		findViewById<ImageView>(R.id.iv_switch).apply {
			this.setImageResource(if (isOn) R.drawable.all_pay_sign_witch_open else R.drawable.all_pay_sign_switch_close)
		}
	}

	private fun setCurPayStates(isChecked: Boolean) {
		// Copies isChecked into the switch state of every checked item in the adapter's data.
		val payTypeList = mAdapter.data
		//更改总选择
		for (bean in payTypeList) {
			if (bean.isCheck) {
				bean.switchStates = isChecked
			}
		}
	}

	private fun showChannel(data: PayTypeData?) {
		if (data == null) {
			PayChannelDataTransfer.generateDefaultPayTypeList(mShowPayTypeDatas, mFoldPayTypeDatas)
		} else {
			PayChannelDataTransfer.fillPayTypeList(data,
					mShowPayTypeDatas,
					mFoldPayTypeDatas,
					mPayParams?.amount ?: "0",
					mBalance,
					isClickedExpand,
					curSelectType)
		}
		// The selection is recomputed from both lists after every fill, so a reload can replace
		// curSelectType.
		curSelectType = PayChannelDataTransfer.getCurSelectChannelItem(mShowPayTypeDatas,
				mFoldPayTypeDatas)

		channelListView.visibility = View.VISIBLE
		rlLoading.visibility = View.GONE
		mAdapter.setNewData(mShowPayTypeDatas)

		if (mFoldPayTypeDatas.isEmpty()) {
			rlMore.visibility = View.GONE
		} else {
			rlMore.visibility = View.VISIBLE
			// Uses the fallback label when there is no channel info or no tip.
			pay_type_more_tv.text = mPayChannelInfo?.moreChannelTip ?: "更多支付方式"
			pay_type_more_red_point_iv.visibility = if (mPayChannelInfo?.hasActivityPop == true) View.VISIBLE else View.GONE
		}
	}

	// Returns null when nothing is selected. Example: not yet signed, supportAgreement true,
	// switchStates true and not force-closed gives agreementChannelCode with payWithSign true.
	// Turning the switch off gives the plain channelCode.
	fun getCurrentChannel(): ChannelInfo? {
		if (curSelectType == null) {
			return null
		} else {
			return ChannelInfo().apply {
				this.channelInfo = mPayChannelInfo
				this.selectChannel = curSelectType
				if (curSelectType != null) {
					var channelCode: String? = ""
					// 判断是否支持签约后代扣
					var isSign = false
					when {
						// 尚未签约且渠道支持签约时，默认开启签约或选中了免密支付，则走代扣
						mPayChannelInfo?.signState != true && curSelectType!!.supportAgreement &&
								(mPayChannelInfo?.isDefaultOpenSign == true ||
										curSelectType!!.switchStates && !isForceClosePayWithSignUI) -> {
							channelCode = curSelectType!!.agreementChannelCode
							isSign = true
						}
						else -> {
							channelCode = curSelectType!!.channelCode
						}
					}
					this.channelCode = channelCode
					this.payWithSign = isSign
				}
			}
		}
	}

	/**
	 * 强制关闭 代扣签约相关 UI
	 */
	fun forceClosePayWithSignUI(isClose: Boolean) {
		this.isForceClosePayWithSignUI = isClose
	}

	/**
	 * 是否显示一步支付
	 */
	fun isOneStepPaymentVisible(): Boolean {
		// Judged only by the sign area's current visibility.
		return sign_layout?.visibility == View.VISIBLE
	}

	/** Shows or hides the one-step (sign and pay) area. */
	fun setOneStepPaymentViewVisible(visible: Boolean) {
		sign_layout?.visibility = if (visible) View.VISIBLE else View.GONE
	}

	/** Enables or disables the one-step area's switch while a pay-score sign is under way. */
	fun setWxScoreOpenBtnEnable(enable: Boolean) {
		findViewById<ImageView>(R.id.iv_switch)?.isEnabled = enable
	}

	/** Who opens WeChat pay score: (businessType, sceneType, paySignOrderNo, signFlowNo). */
	private var onWeChatPayScoreOpenClick: ((String?, String?, String?, String?) -> Unit)? = null

	// Stores the listener; the shown code never invokes it.
	fun setOnWeChatPayScoreOpenClickListener(listener: ((String?, String?, String?, String?) -> Unit)?) {
		onWeChatPayScoreOpenClick = listener
	}
}
