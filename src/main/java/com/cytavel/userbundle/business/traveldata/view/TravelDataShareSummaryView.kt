/*
 * Fills a shareable travel-summary card for either a driver or a passenger. The layout is inflated
 * once when the view is built, so setData can be called at any time afterwards. setData fills the
 * shared header from the scene info, then uses the role flag to choose which of the money and
 * calorie cards is shown. It then hands the matching summary object to bindDriverUI or bindUserUI,
 * which write the mileage, totals, comparison rows and icons. The three fields keep the most
 * recent non-null inputs.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.magiccube.utils.hasText
import com.cytavel.majia.R
import com.cytavel.security.widget.getSp
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.traveldata.buildSizedUnitText
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataDriverSummaryInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataSceneInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataUserSummaryInfo
import kotlinx.android.synthetic.main.view_traveldata_share_summary.view.*

class TravelDataShareSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Assigned only when a non-null argument arrives, so a later null argument leaves the earlier
    // value in place; the same holds for the next two fields.
    private var mSceneInfo: TravelDataSceneInfo? = null
    private var mDriverInfo: TravelDataDriverSummaryInfo? = null
    private var mUserInfo: TravelDataUserSummaryInfo? = null

    init {
        // Inflating with this view as the root attaches the children directly to it, which is what
        // lets the synthetic view properties below resolve.
        inflate(context, R.layout.view_traveldata_share_summary, this)
    }

    // The role flag alone decides which card is shown, so the cards switch even when the matching
    // info object is null and nothing gets bound to them.
    fun setData(
        sceneInfo: TravelDataSceneInfo?,
        driverTrueUserFalse: Boolean,
        driverInfo: TravelDataDriverSummaryInfo? = null,
        userInfo: TravelDataUserSummaryInfo? = null,
    ) {
        // With a null scene, the avatar, intro title and QR code keep whatever they showed before.
        sceneInfo?.let {
            mSceneInfo = sceneInfo
            var avatar = it.headImageUrl
            ImageLoaderManager.loadImageByKey(avatar, ivAvatar)
            tvSummaryIntro.text =
                if (driverTrueUserFalse) sceneInfo.driverShareTitle else sceneInfo.userShareTitle
            ImageLoaderManager.loadImageByKey(sceneInfo.shareQRCode, ivQrCode)
        }
        if (driverTrueUserFalse) {
            // Invisible rather than gone, so the hidden card still takes up its space in the
            // layout.
            cdCalorie.invisible()
            cdMoney.visible()
            driverInfo?.let {
                mDriverInfo = it
                bindDriverUI(it)
            }
        } else {
            cdCalorie.visible()
            cdMoney.invisible()
            userInfo?.let {
                mUserInfo = it
                bindUserUI(it)
            }
        }
    }

    // A blank or null total is shown as "0", and each emotion row's color is then chosen from the
    // text that ends up displayed.
    private fun bindDriverUI(it: TravelDataDriverSummaryInfo) {
        tvSummaryMile.text = buildSizedUnitText(
            if (it.driverTotalMileage.isNullOrBlank()) "0" else it.driverTotalMileage!!,
            14.getSp()
        )
        tvSummaryEmotion.text = it.driverMileageDesc
        tvSummaryMoneyTotal.text = buildSizedUnitText(
            if (it.driverMakeMoney.isNullOrBlank()) "0" else it.driverMakeMoney!!,
            14.getSp()
        )
        // The text is read back from the view, so the first color is used only when the displayed
        // total is exactly "0", as with a blank input, provided buildSizedUnitText leaves "0"
        // unchanged.
        tvSummaryMoneyEmotion.setTextColor(if (tvSummaryMoneyTotal.text.toString() == "0") Color.parseColor(
            "#879099"
        ) else Color.parseColor("#242729"))
        if (it.driverMakeMoneyPercent.hasText()) {
            tvSummaryMoneyEmotion.visibility = VISIBLE
            tvSummaryMoneyEmotion.text = it.driverMakeMoneyPercent
        } else {
            tvSummaryMoneyEmotion.visibility = GONE
        }
        tvSummaryCarbonTotal.text = buildSizedUnitText(
            if (it.driverCarbonEmissionTotal.isNullOrBlank()) "0" else it.driverCarbonEmissionTotal!!,
            14.getSp()
        )

        tvSummaryCarbonEmotion.setTextColor(if (tvSummaryCarbonTotal.text.toString() == "0") Color.parseColor(
            "#879099"
        ) else Color.parseColor("#242729"))
        // A null tree conversion hides the carbon emotion row; without a count, the "Last" text is
        // left as it was.
        if (it.driverCarbonToTree != null) {
            tvSummaryCarbonEmotion.visibility = VISIBLE
            tvSummaryCarbonEmotion.text = it.driverCarbonToTree?.text
            ImageLoaderManager.loadImage(
                ImageRequestStrategy.Builder(it.driverCarbonToTree?.iconUrl).withScale(Config.SCALE.FIT_CENTER)
                    .build(),
                ivSummaryCarbonEmotion
            )
            // A count of "3" is displayed as "×3".
            if (it.driverCarbonToTree?.num.hasText()) {
                tvSummaryCarbonEmotionLast.text = "×${it.driverCarbonToTree?.num}"
            }
        } else {
            tvSummaryCarbonEmotion.visibility = GONE
        }

        // The credit group is shown only on the driver side, and only when a score is present.
        if (it.creditScore.hasText()) {
            groupCredit4Driver.visible()
            tvCreditScore.text = it.creditScore
        } else {
            groupCredit4Driver.gone()
        }
    }

    // Works like bindDriverUI, but fills the calorie card instead of the money card and has no
    // credit section.
    private fun bindUserUI(it: TravelDataUserSummaryInfo) {
        tvSummaryMile.text = buildSizedUnitText(
            if (it.totalMileage.isNullOrBlank()) "0" else it.totalMileage!!,
            14.getSp()
        )
        tvSummaryEmotion.text = it.mileageDesc
        tvSummaryCalorieTotal.text = buildSizedUnitText(
            if (it.burnCalories.isNullOrBlank()) "0" else it.burnCalories!!,
            14.getSp()
        )
        tvSummaryCalorieEmotion.setTextColor(if (tvSummaryCalorieTotal.text.toString() == "0") Color.parseColor(
            "#879099"
        ) else Color.parseColor("#242729"))
        // getOrNull means a null or empty food list hides the calorie row instead of throwing.
        val calorieInfo = it.caloriesToFoods?.getOrNull(0)
        if (calorieInfo != null) {
            tvSummaryCalorieEmotion.visibility = VISIBLE
            tvSummaryCalorieEmotion.text = calorieInfo.text
            // The first icon and its count are set only when the count has text, while the row's
            // text is set whenever the entry exists.
            if (calorieInfo.num.hasText()) {
                ImageLoaderManager.loadImage(
                    ImageRequestStrategy.Builder(calorieInfo.iconUrl).withScale(Config.SCALE.FIT_CENTER).build(),
                    ivSummaryCalorieEmotion
                )
                tvSummaryCalorieEmotionLast.text = "×${calorieInfo.num}"
            }
            // The second food is optional: with fewer than two entries, or a blank count, its icon
            // and count are left untouched.
            val secondCalorieInfo = it.caloriesToFoods?.getOrNull(1)
            if (secondCalorieInfo != null && secondCalorieInfo.num.hasText()) {
                ImageLoaderManager.loadImage(
                    ImageRequestStrategy.Builder(secondCalorieInfo.iconUrl)
                        .withScale(Config.SCALE.FIT_CENTER).build(),
                    ivSummaryCalorieEmotion2
                )
                tvSummaryCalorieEmotionLast2.text = "×${secondCalorieInfo.num}"
            }
        } else {
            tvSummaryCalorieEmotion.visibility = GONE
        }

        tvSummaryCarbonTotal.text = buildSizedUnitText(
            if (it.carbonEmissionTotal.isNullOrBlank()) "0" else it.carbonEmissionTotal!!,
            14.getSp()
        )

        tvSummaryCarbonEmotion.setTextColor(if (tvSummaryCarbonTotal.text.toString() == "0") Color.parseColor(
            "#879099"
        ) else Color.parseColor("#242729"))
        // Same handling as the driver's carbon row, but reading the passenger's fields.
        if (it.carbonToTree != null) {
            tvSummaryCarbonEmotion.visibility = VISIBLE
            tvSummaryCarbonEmotion.text = it.carbonToTree?.text
            ImageLoaderManager.loadImage(
                ImageRequestStrategy.Builder(it.carbonToTree?.iconUrl).withScale(Config.SCALE.FIT_CENTER)
                    .build(),
                ivSummaryCarbonEmotion
            )
            if (it.carbonToTree?.num.hasText()) {
                tvSummaryCarbonEmotionLast.text = "×${it.carbonToTree?.num}"
            }
        } else {
            tvSummaryCarbonEmotion.visibility = GONE
        }
    }

    fun setEmptyView() {

    }
}
