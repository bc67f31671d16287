/*
 * Shows the wallet header card: amounts for balance, coupons, reward, red packet and ride cards,
 * plus up to two ride-card purchase tiles. The host calls setClickListener to receive taps and
 * setState to push an AssetData. setState stores that data in assetData, renders the numbers in
 * masked or plain form, and lays out the ride tiles by list size. The eye toggle on the balance
 * view re-runs the same rendering, which reads assetData. Tapping a ride tile clears its corner
 * badge before forwarding the purchase target to the listener.
 */
package com.cytavel.userbundle.business.wallet.homev2.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.wallet.homev2.model.entity.AssetData
import com.cytavel.userbundle.business.wallet.homev2.model.entity.RideCardDetail
import com.cytavel.userbundle.business.wallet.homev2.util.isWalletPrivacyHidden
import com.cytavel.userbundle.business.wallet.homev2.util.markCornerMarkShown
import java.util.regex.Pattern

class WalletHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet ?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Last value passed to setState, or null. The privacy rendering and the shadow-image choice
     * read it later, so it must be set before either runs.
     */
    private var assetData: AssetData? = null


    /**
     * Stays null until setClickListener is called. Every handler calls it with ?., so taps before
     * then do nothing.
     */
    private var onClickListener: OnClickListener? = null


    /**
     * Each method matches one tap target in the header. gotoBuyCard carries the chosen ride tile's
     * url, button label, business type and user tag.
     */
    interface OnClickListener {

        fun gotoBalance()

        fun gotoMoreCoupon()

        fun gotoReward()

        fun gotoCheckBill()

        fun gotoRedpacket()

        fun gotoRideCard()

        fun gotoBuyCard(url: String?, buttonLab: String?, cardType: Int, groupCode: String?)
    }


    /**
     * Inflates the card layout into this view, then attaches six click handlers. Each handler only
     * forwards to the current listener, so swapping the listener later needs no rewiring.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.user_wallet_dsl_header_card, this)
        (findViewById(R.id.user_wallet_dsl_header_card_balance_moneyview) as WalletMoneyView).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoBalance()
            }
        })
        (findViewById(R.id.user_wallet_dsl_header_card_coupon_moneyview) as WalletMoneyView).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoMoreCoupon()
            }
        })
        (findViewById(R.id.user_wallet_dsl_header_card_reward_stateview) as WalletStateView).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoReward()
            }
        })
        (findViewById(R.id.user_wallet_dsl_header_card_checkbill_ll) as LinearLayout).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoCheckBill()
            }

        })
        (findViewById(R.id.user_wallet_dsl_header_card_redpacket_stateview) as WalletStateView).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoRedpacket()
            }
        })
        (findViewById(R.id.user_wallet_dsl_header_card_ridecard_stateview) as WalletStateView).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoRideCard()
            }
        })

    }

    fun setClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    fun setEmptyView() {
    }

    /**
     * With non-null data, draws numbers in the stored privacy mode and lays out the ride tiles. In
     * every case it then clears the amount background after 2000 ms and loads the shadow and
     * check-bill images, so a null call still loads images.
     */
    fun setState(data: AssetData?) {
        assetData = data
        if (data == null) {
            setEmptyView()
        } else {
            // The eye listener passes the new hidden flag straight back into the same renderer, so
            // a toggle redraws every figure, not only the balance.
            setNumberTextByPrivacyHideStatus(context.isWalletPrivacyHidden())
            (findViewById(R.id.user_wallet_dsl_header_card_balance_moneyview) as WalletMoneyView).setEyesStatusListener { hidePrivacy ->
                setNumberTextByPrivacyHideStatus(hidePrivacy)
            }
            // A null list hides the ride row through the elvis branch. Only sizes 0, 1 and 2 have
            // branches; any other size leaves the row as the previous call set it.
            data.rideCardDetailList?.also { detailList ->
                when (detailList.size) {
                    // No ride cards, so the whole ride row is collapsed.
                    0 -> (findViewById(R.id.user_wallet_dsl_header_card_ride_ll) as LinearLayout).visibility = View.GONE
                    // One tile: the first view is filled and shown, while the divider and second
                    // view are hidden so the single tile stands alone.
                    1 -> {
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView).setData(detailList[0])
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView)
                                .setOnClickListener(object : NoDoubleClickListener() {
                                    override fun onNoDoubleClick(v: View) {
                                        // The badge is cleared before forwarding, so the corner
                                        // mark is recorded as shown even if the purchase page is
                                        // never opened.
                                        saveRideCardBadge(v, data.rideCardDetailList!![0])
                                        onClickListener?.gotoBuyCard(data.rideCardDetailList!![0]?.url, data.rideCardDetailList!![0]?.buttonLabel, data.rideCardDetailList!![0]?.businessType!!, data.rideCardDetailList!![0]?.hitUserTag)
                                    }
                                })
                        // Exposure events are sent only when the data says so; rendering alone
                        // does not track.
                        if (data.isExpose) {
                            trackBikeExpose(detailList[0].buttonLabel, detailList[0].businessType, detailList[0].hitUserTag)
                        }
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView).visibility = View.VISIBLE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_split_view) as View).visibility = View.GONE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_second_rideview) as WalletRideView).visibility = View.GONE
                    }
                    // Two tiles: both views are filled, each with its own click target by index,
                    // and the divider is shown between them.
                    2 -> {
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView).setData(detailList[0])
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView)
                                .setOnClickListener(object : NoDoubleClickListener() {
                                    override fun onNoDoubleClick(v: View) {
                                        saveRideCardBadge(v, data.rideCardDetailList!![0])
                                        onClickListener?.gotoBuyCard(data.rideCardDetailList!![0]?.url, data.rideCardDetailList!![0]?.buttonLabel, data.rideCardDetailList!![0]?.businessType!!, data.rideCardDetailList!![0]?.hitUserTag)
                                    }
                                })
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_second_rideview) as WalletRideView).setData(detailList[1])
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_second_rideview) as WalletRideView)
                                .setOnClickListener(object : NoDoubleClickListener() {
                                    override fun onNoDoubleClick(v: View) {
                                        saveRideCardBadge(v, data.rideCardDetailList!![1])
                                        onClickListener?.gotoBuyCard(data.rideCardDetailList!![1]?.url, data.rideCardDetailList!![1]?.buttonLabel, data.rideCardDetailList!![1]?.businessType!!, data.rideCardDetailList!![1]?.hitUserTag)
                                    }
                                })
                        // One exposure per visible tile, first then second.
                        if (data.isExpose) {
                            trackBikeExpose(detailList[0].buttonLabel, detailList[0].businessType, detailList[0].hitUserTag)
                            trackBikeExpose(detailList[1].buttonLabel, detailList[1].businessType, detailList[1].hitUserTag)
                        }
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_first_rideview) as WalletRideView).visibility = View.VISIBLE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_second_rideview) as WalletRideView).visibility = View.VISIBLE
                        (findViewById(R.id.user_wallet_dsl_header_card_ride_split_view) as View).visibility = View.VISIBLE
                    }
                }
            } ?: let {
                (findViewById(R.id.user_wallet_dsl_header_card_ride_ll) as LinearLayout).visibility = View.GONE
            }
        }
        (findViewById(R.id.user_wallet_dsl_header_card_amount_bg_ll) as LinearLayout).postDelayed({
            (findViewById(R.id.user_wallet_dsl_header_card_amount_bg_ll) as LinearLayout).setBackground(null)
        }, 2000)

        // The first image is used when ride tiles exist, the second (the "all" variant) otherwise.
        val shadowBg = "https://cdn.example/cwallet_asset_back_img_withshadow_v2.png"

        val shadowImgAllAd = "https://cdn.example/cwallet_asset_back_img_all_withshadow_v2.png"

        val checkOrderUrl = "https://cdn.example/cwallet_asset_check_order_v2.png"

        // isEmpty() == false is true only for a non-null, non-empty list. A null list and an empty
        // list both pick shadowImgAllAd.
        ImageLoaderManager.loadImageToView(if (assetData?.rideCardDetailList?.isEmpty() == false) shadowBg else shadowImgAllAd,
                findViewById(R.id.user_wallet_dsl_header_card_shadow_img) as ImageView)
        //加载底部图标
        ImageLoaderManager.loadImageToView(checkOrderUrl, findViewById(R.id.user_wallet_dsl_header_card_checkbill_ll) as LinearLayout)
    }


    // Replaces every number in the text with the masking text
    private fun hideTextNumber(desc: String?, newNum: String): String {
        // Null or empty input gives "", so callers never hand null to the label.
        return if (TextUtils.isEmpty(desc)) {
            ""
        } else {
            // The first alternative needs at least two digits, with an optional dot between them.
            // A lone digit falls to the second alternative. With mask "X", "12.5 and 7" becomes "X
            // and X". In "3.", only "3" matches, so the dot is kept.
            Pattern.compile("(\\d+\\.?\\d+)|(\\d+)").matcher(desc).replaceAll(newNum)
        }
    }

    /**
     * Records the badge as seen in storage only when the tile had corner text. The clicked view's
     * badge is hidden whatever that result is.
     */
    private fun saveRideCardBadge(clickView: View?, detail: RideCardDetail?) {
        if (detail !== null && !TextUtils.isEmpty(detail.cornerMarkContent)) {
            markCornerMarkShown(context, detail.cornerMarkSpKey)
        }
        // The is-check also rejects null, and it guards against a caller passing some other view
        // type.
        if (clickView != null && clickView is WalletRideView) {
            clickView.hideBadgeView()
        }
    }

    /**
     * Hidden mode puts the masking string in every figure and masks the digits inside the bonus
     * subtitle. Plain mode shows the raw assetData fields.
     */
    private fun setNumberTextByPrivacyHideStatus(privateHideStatus: Boolean) {
        if (context == null) return
        // A var, because plain mode reuses it for the formatted ride-card count.
        var hideNumber = context.getString(R.string.wallet_privacy_number_hide)
        if (privateHideStatus) {
            (findViewById(R.id.user_wallet_dsl_header_card_balance_moneyview) as WalletMoneyView).setData("余额(元)", hideNumber, haveBanner = true)
            (findViewById(R.id.user_wallet_dsl_header_card_coupon_moneyview) as WalletMoneyView).setData("优惠券(张)", hideNumber, haveBanner = false)
            (findViewById(R.id.user_wallet_dsl_header_card_reward_stateview) as WalletStateView).setData("奖励金(个)", hideNumber, hideTextNumber(assetData?.bonusSubtitle ?: "", hideNumber), true)
            (findViewById(R.id.user_wallet_dsl_header_card_redpacket_stateview) as WalletStateView).setData("红包(元)", hideNumber, null, false)
            (findViewById(R.id.user_wallet_dsl_header_card_ridecard_stateview) as WalletStateView).setData("骑行卡(张)", hideNumber, null, false)
        } else {
            (findViewById(R.id.user_wallet_dsl_header_card_balance_moneyview) as WalletMoneyView).setData("余额(元)", assetData?.balance, haveBanner = true)
            (findViewById(R.id.user_wallet_dsl_header_card_coupon_moneyview) as WalletMoneyView).setData("优惠券(张)", assetData?.coupon, haveBanner = false)
            (findViewById(R.id.user_wallet_dsl_header_card_reward_stateview) as WalletStateView).setData("奖励金(个)", assetData?.bonus, assetData?.bonusSubtitle, true)
            (findViewById(R.id.user_wallet_dsl_header_card_redpacket_stateview) as WalletStateView).setData("红包(元)", assetData?.redEnvelope, null, false)
            // A ride-card count is shown only when present and zero or more. For example, 2 gives
            // "2", while null or -1 gives "-".
            hideNumber = if (assetData?.rideCard != null && (assetData?.rideCard ?: 0) >= 0) "${assetData?.rideCard}" else "-"
            (findViewById(R.id.user_wallet_dsl_header_card_ridecard_stateview) as WalletStateView).setData("骑行卡(张)", hideNumber, null, false)
        }

    }

    /**
     * A cardType of 1 picks the bike-card label, and any other value picks the e-bike label. Null
     * button text or group code is sent as "".
     */
    private fun trackBikeExpose(labStr: String?, cardType: Int = 1, groupCode: String? = "") {
        val labelStr = if (cardType == 1) "platform_APP_wallet_bikecard" else "platform_APP_wallet_evbikecard"
        // The same label fills both label slots of the event.
        val exposeEvent = ExposeEvent("platform", "app_wallet_new", labelStr, labelStr, 1)
        exposeEvent.putBusinessInfo("button", labStr ?: "")
        exposeEvent.putBusinessInfo("groupCode", groupCode ?: "")
        HiUBT.getInstance().track(exposeEvent)
    }

    // Always take exactly the width of the grandparent
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The grandparent must be a ViewGroup, or the cast throws. Its width is the value from its
        // last layout, so this view follows it one pass behind any size change. Height is passed
        // through unchanged.
        val parent = this.parent.parent as ViewGroup
        var width = parent.width
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

}
