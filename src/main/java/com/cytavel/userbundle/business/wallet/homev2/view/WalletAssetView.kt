/*
 * Renders a wallet asset card: money figures, coupon and reward counts, up to two ride-card tiles,
 * and an optional marketing hint row. Clicks on each area are routed to a
 * `WalletAssetViewOnClickListener`. `setState` stores the data in `assetCardData`, which
 * `setNumberTextByPrivacyHideStatus` then reads to fill the figures, masked or shown. Masking
 * follows the saved privacy flag at first and then the eye toggle on the balance view. Each
 * `setState` call also sends exposure events to `HiUBT` for the ride cards it shows, and resizes
 * and reloads the shadow images to match whether ride cards exist.
 */
package com.cytavel.userbundle.business.wallet.homev2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.wallet.homev2.model.entity.AssetCardData
import com.cytavel.userbundle.business.wallet.homev2.model.entity.RideCardDetail
import com.cytavel.userbundle.business.wallet.homev2.util.isWalletPrivacyHidden
import com.cytavel.userbundle.business.wallet.homev2.util.markCornerMarkShown
import com.cytavel.userbundle.business.wallet.homev2.view.interfaces.WalletAssetViewOnClickListener

class WalletAssetView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating with this view as root attaches the layout's children here. It must come
        // first, because every `findViewById` below and the initializer of
        // `rideCardShadowDefaultHeight` look those children up.
        LayoutInflater.from(context).inflate(R.layout.user_wallet_asset_card, this)

        // Each handler reaches the listener through `?.`, so taps made before `setClickListener`
        // is called do nothing instead of throwing.
        findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_balance_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoBalance()
            }
        })

        findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_loans_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoLoans()
            }
        })

        findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_insurance_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoInsurance()
            }
        })

        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_coupons_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoCoupons()
            }
        })
        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_bounty_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoBounty()
            }
        })

        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_red_envelope_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoRedEnvelope()
            }
        })
        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_ride_card_view).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoRideCards()
            }
        })
        // The bottom strip of the ride-card area is wired separately from the two tiles and leads
        // to `gotoGlance`.
        findViewById<RelativeLayout>(R.id.wallet_asset_ride_card_bottom).setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onClickListener?.gotoGlance()
            }
        })
    }


    /**
     * Stays null until `setClickListener` runs; it is declared after the init block, but that
     * block only reads it inside click callbacks.
     */
    private var onClickListener: WalletAssetViewOnClickListener? = null

    /**
     * Property initializers run in textual order after the init block, so the layout is already
     * inflated here. The height captured from the layout lets `setState` restore it after
     * shrinking the image to 74dp.
     */
    private val rideCardShadowDefaultHeight = findViewById<ImageView>(R.id.wallet_asset_ride_card_shadow_img).layoutParams.height

    /**
     * Ignores the incoming width spec and forces the width to exactly the grandparent's current
     * width. The view must sit two levels inside a `ViewGroup`, or the cast fails. Before the
     * grandparent is laid out, that width is 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (parent.parent as ViewGroup).width
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    fun setClickListener(listener: WalletAssetViewOnClickListener) {
        onClickListener = listener
    }

    /**
     * `data` is stored before anything else because the privacy renderer reads the field, not a
     * parameter. With null data, the code after the if/else still runs: the ride shadow takes the
     * no-card height and the hint row is hidden.
     */
    fun setState(data: AssetCardData?) {
        assetCardData = data
        if (data == null) {
            setEmptyView()
        } else {
            // The first render uses the persisted privacy flag; later re-renders use the value
            // passed by the balance view's eye toggle. The toggle callback is replaced on each
            // `setState` call.
            setNumberTextByPrivacyHideStatus(context.isWalletPrivacyHidden())
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_balance_view).setEyesStatusListener { isEyesClosed ->
                setNumberTextByPrivacyHideStatus(isEyesClosed)
            }
            // Only sizes 2, 1 and 0 have branches. Another size, such as 3, matches none and
            // leaves the ride views as the previous call set them.
            data.rideCardDetailList?.let { rideCards ->
                when (rideCards.size) {
                    2 -> {
                        findViewById<LinearLayout>(R.id.wallet_asset_card_ride_bg_ll).visibility = VISIBLE
                        findViewById<WalletRideView>(R.id.wallet_asset_ride_card_first_view).apply {
                            setData(rideCards[0])
                            setOnClickListener(object : NoDoubleClickListener() {
                                override fun onNoDoubleClick(v: View) {
                                    // The click reads `data.rideCardDetailList` at tap time from
                                    // the captured `data`. It clears the badge, records the click
                                    // event, then asks the listener to open the purchase page with
                                    // that card's url, label, type and user tag.
                                    saveRideCardBadge(v, data.rideCardDetailList!![0])
                                    data.rideCardDetailList?.get(0)?.let { clickEventRideCardExpose(it.businessType) }
                                    onClickListener?.gotoBuyCard(data.rideCardDetailList!![0].url, data.rideCardDetailList!![0].buttonLabel, data.rideCardDetailList!![0].businessType, data.rideCardDetailList!![0].hitUserTag)
                                }
                            })
                            visibility = VISIBLE
                        }
                        findViewById<WalletRideView>(R.id.wallet_asset_ride_card_second_view).apply {
                            setData(rideCards[1])
                            setOnClickListener(object : NoDoubleClickListener() {
                                override fun onNoDoubleClick(v: View) {
                                    saveRideCardBadge(v, data.rideCardDetailList!![1])
                                    data.rideCardDetailList?.get(1)?.let { clickEventRideCardExpose(it.businessType) }
                                    onClickListener?.gotoBuyCard(data.rideCardDetailList!![1].url, data.rideCardDetailList!![1].buttonLabel, data.rideCardDetailList!![1].businessType, data.rideCardDetailList!![1].hitUserTag)
                                }
                            })
                            visibility = VISIBLE
                        }
                        findViewById<View>(R.id.wallet_asset_card_ride_split_view).visibility = VISIBLE

                        // Exposure is sent on every `setState` with two cards. For example, types
                        // 1 and 2 send the bikecard, evbikecard and banner events, three in total.
                        rideCards.forEach {
                            trackRideCardExpose(it.businessType)
                        }
                        trackBikeCardBannerExpose()
                    }
                    1 -> {
                        findViewById<LinearLayout>(R.id.wallet_asset_card_ride_bg_ll).visibility = VISIBLE
                        findViewById<WalletRideView>(R.id.wallet_asset_ride_card_first_view).apply {
                            setData(rideCards[0])
                            setOnClickListener(object : NoDoubleClickListener() {
                                override fun onNoDoubleClick(v: View) {
                                    saveRideCardBadge(v, data.rideCardDetailList!![0])
                                    data.rideCardDetailList?.get(0)?.let { clickEventRideCardExpose(it.businessType) }
                                    onClickListener?.gotoBuyCard(data.rideCardDetailList!![0].url, data.rideCardDetailList!![0].buttonLabel, data.rideCardDetailList!![0].businessType, data.rideCardDetailList!![0].hitUserTag)
                                }
                            })
                            visibility = VISIBLE
                        }
                        // The divider and second tile are hidden explicitly so a previous two-card
                        // state does not leave them visible.
                        findViewById<View>(R.id.wallet_asset_card_ride_split_view).visibility = GONE
                        findViewById<WalletRideView>(R.id.wallet_asset_ride_card_second_view).visibility = GONE

                        trackRideCardExpose(rideCards[0].businessType)
                        trackBikeCardBannerExpose()
                    }
                    0 -> {
                        findViewById<LinearLayout>(R.id.wallet_asset_card_ride_bg_ll).visibility = GONE
                    }
                }
            } ?: run {
                findViewById<LinearLayout>(R.id.wallet_asset_card_ride_bg_ll).visibility = GONE
            }

        }
        // Two seconds later the subject block's background is cleared. Every `setState` call
        // queues another such runnable.
        findViewById<LinearLayout>(R.id.wallet_asset_subject__bg_ll).postDelayed({ findViewById<LinearLayout>(R.id.wallet_asset_subject__bg_ll).background = null }, 2000)
        ImageLoaderManager.loadImageToView("https://static.example/wallet_asset_card_bg_with_shadow.png", findViewById<ImageView>(R.id.wallet_asset_card_shadow_img))
        // True when the data is null, the list is null, or the list is empty. With one card, the
        // captured default height is restored; with none, the image is set to 74dp.
        val noRideCard = assetCardData?.rideCardDetailList == null || assetCardData?.rideCardDetailList?.size == 0
        val layoutParams = findViewById<ImageView>(R.id.wallet_asset_ride_card_shadow_img).layoutParams
        layoutParams.height = if (noRideCard) DeviceUtil.dpToPx(context, 74f) else rideCardShadowDefaultHeight
        findViewById<ImageView>(R.id.wallet_asset_ride_card_shadow_img).layoutParams = layoutParams
        if (noRideCard) {
            ImageLoaderManager.loadImageToView("https://static.example/wallet_asset_subject_without_ride_card.png", findViewById<ImageView>(R.id.wallet_asset_ride_card_shadow_img))
        } else {
            ImageLoaderManager.loadImageToView("https://static.example/wallet_asset_subject_with_ride_card.png", findViewById<ImageView>(R.id.wallet_asset_ride_card_shadow_img))
        }

        val desc = assetCardData?.walletTwoWheelMarketingData?.content
        val buttonContent = assetCardData?.walletTwoWheelMarketingData?.buttonContent
        // The hint row appears only when both the description and the button text are non-empty;
        // otherwise it is hidden.
        if (desc.isNullOrEmpty() || buttonContent.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.wallet_asset_bottom_hint_ll).visibility = GONE
        } else {
            findViewById<TextView>(R.id.wallet_asset_ride_card_bottom_desc).text = desc
            findViewById<TextView>(R.id.wallet_asset_bottom_hint).text = buttonContent
            findViewById<LinearLayout>(R.id.wallet_asset_bottom_hint_ll).visibility = VISIBLE
        }
    }

    /**
     * Empty here, so null data changes none of the money or subject views.
     */
    private fun setEmptyView() {

    }


    private var assetCardData: AssetCardData? = null
    /**
     * Reads the stored `assetCardData` rather than a parameter. With `status` true, only the
     * balance and the two pit values are replaced by the hidden-number text, and the titles are
     * kept. Coupon, bonus, red envelope and ride-card count are set the same way in both branches.
     */
    private fun setNumberTextByPrivacyHideStatus(status: Boolean) {
        if (context == null) {
            return
        }
        val NULL_TEXT = context.getString(R.string.wallet_privacy_number_hide)
        // A null `rideCard` becomes -1 and fails the `>= 0` check, so it shows "-", as does any
        // negative count. For example, 3 shows "3" and 0 shows "0".
        val rideCardCount = assetCardData?.rideCard?.toString().takeIf { (assetCardData?.rideCard
                ?: -1) >= 0 }
                ?: "-"

        if (status) {
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_balance_view).setData("余额(元)", "", NULL_TEXT, true)
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_loans_view).setData(assetCardData?.customerPit1?.title, "", NULL_TEXT, false)
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_insurance_view).setData(assetCardData?.customerPit2?.title, "", NULL_TEXT, false)

            findViewById<WalletAssetSubjectView>(R.id.wallet_subject_coupons_view).setData("优惠券(张)", assetCardData?.coupon)
            findViewById<WalletAssetSubjectView>(R.id.wallet_subject_bounty_view).setData("奖励金(个)", assetCardData?.bonus)

        } else {
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_balance_view).setData("余额(元)", "", assetCardData?.balance, true)
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_loans_view).setData(assetCardData?.customerPit1?.title, assetCardData?.customerPit1?.leftContent, assetCardData?.customerPit1?.rightContent, false)
            findViewById<WalletAssetMoneyView>(R.id.wallet_asset_header_card_insurance_view).setData(assetCardData?.customerPit2?.title, assetCardData?.customerPit2?.leftContent, assetCardData?.customerPit2?.rightContent, false)

            findViewById<WalletAssetSubjectView>(R.id.wallet_subject_coupons_view).setData("优惠券(张)", assetCardData?.coupon)
            findViewById<WalletAssetSubjectView>(R.id.wallet_subject_bounty_view).setData("奖励金(个)", assetCardData?.bonus)
        }
        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_red_envelope_view).setData("红包(元)", assetCardData?.redEnvelope)
        findViewById<WalletAssetSubjectView>(R.id.wallet_subject_ride_card_view).setData("骑行卡(张)", rideCardCount)

    }


    /**
     * The corner mark is recorded as shown under `cornerMarkSpKey` only when it has content. The
     * badge is hidden only when the clicked view is a `WalletRideView`, which is the case for both
     * tiles in `setState`.
     */
    private fun saveRideCardBadge(view: View?, rideCardDetail: RideCardDetail) {
        if (!rideCardDetail.cornerMarkContent.isNullOrEmpty()) {
            markCornerMarkShown(context, rideCardDetail.cornerMarkSpKey)
        }
        if (view != null && view is WalletRideView) {
            view.hideBadgeView()
        }
    }

    // <editor-fold desc="曝光">
    private fun trackBikeCardBannerExpose() {
        // This event is sent once per `setState` call that shows one or two ride cards, after the
        // per-card events.
        val exposeEvent = ExposeEvent("platform", "app_wallet_new", "app_wallet_new_bikecardBanner", "app_wallet_new_bikecardBanner", 1)
        HiUBT.getInstance().track(exposeEvent)
    }


    /**
     * Type 1 sends the bikecard exposure and type 2 the evbikecard exposure; null or any other
     * type sends nothing.
     */
    private fun trackRideCardExpose(businessType: Int?) {
        when (businessType) {
            1 -> trackBikeCardExpose()
            2 -> trackEvBikeCardExpose()
            else -> {
            }
        }
    }

    /**
     * 普通车骑行卡曝光
     */
    private fun trackBikeCardExpose() {
        val exposeEvent = ExposeEvent("platform", "app_wallet_new", "app_wallet_new_bikecard", "app_wallet_new_bikecard", 1)
        HiUBT.getInstance().track(exposeEvent)
    }

    /**
     * 新能源车骑行卡曝光
     */
    private fun trackEvBikeCardExpose() {
        val exposeEvent = ExposeEvent("platform", "app_wallet_new", "app_wallet_new_evbikecard", "app_wallet_new_evbikecard", 1)
        HiUBT.getInstance().track(exposeEvent)
    }
    // </editor-fold>

    // <editor-fold desc="交互">
    /**
     * 普通车骑行卡点击
     */
    private fun clickEventBikeCardExpose() {
        val clickButtonEvent = ClickButtonEvent("platform", "app_wallet_new", "app_wallet_new_bikecard")
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * 新能源车骑行卡点击
     */
    private fun clickEventEvBikeCardExpose() {
        val clickButtonEvent = ClickButtonEvent("platform", "app_wallet_new", "app_wallet_new_evbikecard")
        HiUBT.getInstance().track(clickButtonEvent)
    }

    /**
     * 骑行卡点击
     */
    private fun clickEventRideCardExpose(businessType: Int?) {
        // This uses the same mapping as exposure tracking: 1 sends the bikecard click event, 2
        // sends the evbikecard click event, and null or any other value is ignored.
        when (businessType) {
            1 -> clickEventBikeCardExpose()
            2 -> clickEventEvBikeCardExpose()
            else -> {
            }
        }
    }
    // </editor-fold>
}
