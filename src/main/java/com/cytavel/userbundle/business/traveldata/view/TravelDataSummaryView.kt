/*
 * A LinearLayout card that shows a travel summary: total mileage, an animated progress toward a
 * target, and carbon. It also shows either driver earnings or, for users, per-mode mileage and
 * calories. The host calls setDriverData or setUserData. Each one first switches which sections
 * are visible, then fills the text (blank numbers become "0") and calls makeProgress, which
 * animates both bars and vibrates for the same length of time. Question icons open a bottom dialog
 * built by TravelDataSummaryDescView and record a click event. Because all dialogs share
 * mDescDialog, opening a new one first dismisses one that is still showing.
 */
package com.cytavel.userbundle.business.traveldata.view

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.constant.Config
import com.cytavel.magiccube.utils.isNotBlankAnd
import com.cytavel.majia.R
import com.cytavel.security.widget.getSp
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.throttleClick
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.userbundle.business.traveldata.buildSizedUnitText
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataDriverSummaryInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataUserSummaryInfo
import kotlinx.android.synthetic.main.view_traveldata_summary.view.*

class TravelDataSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private var mUserSummaryInfo: TravelDataUserSummaryInfo? = null
    private var mDriverSummaryInfo: TravelDataDriverSummaryInfo? = null
    private var mOnClickListener: OnClickListener? = null
    // The one dialog currently owned by this view. Each show method dismisses it if it is still
    // showing and then replaces it, so a second tap does not stack dialogs.
    private var mDescDialog:Dialog?=null
    // Resolved on first use. The as? cast yields null when the service is missing, which is why
    // every use below is null-safe.
    private val mVibrator: Vibrator? by lazy {
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    init {
        // Passing this as the root attaches the layout's children to this LinearLayout. The
        // synthetic references used below, such as tvHeaderCorner, only resolve after this
        // inflate, so it must come first.
        LayoutInflater.from(context).inflate(R.layout.view_traveldata_summary, this)

        tvHeaderCorner.setOnClickListener {
            throttleClick {
                // 暂不处理点击
            }
        }
    }

    // Measures the card at exactly its grandparent's current width and leaves the height spec
    // unchanged. The cast needs a grandparent that is a ViewGroup and throws otherwise. If the
    // grandparent has not been laid out yet, its width is 0, so the card measures at zero width
    // until it is measured again.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (parent.parent as ViewGroup).width
        val specSize = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        super.onMeasure(specSize, heightMeasureSpec)
    }

    fun setClickListener(onClickListener: OnClickListener) {
        mOnClickListener = onClickListener
    }

    // Opens the single-food calorie explanation, then records the click with dataIdentity 1 and
    // popType 0. A failure in tracking is caught after show(), so it cannot stop the dialog from
    // appearing.
    internal fun showCalorieDescDialog(thingUrl:String?,thingName:String?,num:String?){
        if (mDescDialog?.isShowing == true) {
            mDescDialog?.dismiss()
        }
        val descView = TravelDataSummaryDescView(context)
        descView.setupUI4Calorie(thingUrl,thingName,num)
        mDescDialog = descView.asBottomDialog()
        mDescDialog?.show()

        try {
            //埋点上报
            HiUBT.getInstance().track(ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_popUpClick").apply {
                putBusinessInfo("dataIdentity", 1)
                putBusinessInfo("popType", 0)
            })
        } catch (e: Exception) {

        }
    }


    // Same flow as showCalorieDescDialog, but setupUI4Calorie2 shows two foods. The tracking
    // fields are identical, so one-food and two-food popups cannot be told apart in the event.
    internal fun showCalorieDescDialog2(thingUrl:String?,thingName:String?,num:String?
                                        ,thingUrl2:String?,thingName2:String?,num2:String?){
        if (mDescDialog?.isShowing == true) {
            mDescDialog?.dismiss()
        }
        val descView = TravelDataSummaryDescView(context)
        descView.setupUI4Calorie2(thingUrl,thingName,num,thingUrl2,thingName2,num2)
        mDescDialog = descView.asBottomDialog()
        mDescDialog?.show()

        try {
            //埋点上报
            HiUBT.getInstance().track(ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_popUpClick").apply {
                putBusinessInfo("dataIdentity", 1)
                putBusinessInfo("popType", 0)
            })
        } catch (e: Exception) {

        }
    }

    // Carbon explanation dialog, shared by driver and user binds. dataIdentity becomes 0 when
    // driverTrueUserFalse is true and 1 otherwise, matching the 1 the user-only calorie dialogs
    // send. popType 1 separates carbon popups from calorie ones (0).
    internal fun showCarbonDescDialog(thingUrl:String?,thingName:String?,num:String?,driverTrueUserFalse:Boolean){
        if (mDescDialog?.isShowing == true) {
            mDescDialog?.dismiss()
        }
        val descView = TravelDataSummaryDescView(context)
        descView.setupUI4Carbon(thingUrl,thingName,num)
        mDescDialog = descView.asBottomDialog()
        mDescDialog?.show()

        try {
            //埋点上报
            HiUBT.getInstance().track(ClickButtonEvent("platform", "app_TravelDataInside", "TravelDataInside_popUpClick").apply {
                putBusinessInfo("dataIdentity", if (!driverTrueUserFalse){1}else{0})
                putBusinessInfo("popType", 1)
            })
        } catch (e: Exception) {

        }
    }

    // Builds a pattern of 0 ms delay followed by pulses of 150 ms on and 50 ms off. The 76..100
    // band gives six pulses, 51..75 four, 26..50 two, and anything else gives one, including 0,
    // negative values and values over 100. Each pulse is 200 ms, so the total equals
    // makeProgress's duration for the same band: for example, 60 gives 4 × 200 = 800 ms. The
    // repeat index -1 plays the pattern once.
    private fun startVibrator(process:Int){
        val vpattern = when (process) {
            in 76..100 -> longArrayOf(0,150, 50,150, 50,150, 50,150, 50,150, 50,150, 50)
            in 51..75 -> longArrayOf(0,150, 50, 150, 50, 150, 50, 150, 50)
            in 26..50 -> longArrayOf(0,150, 50, 150, 50)
            else -> longArrayOf(0,150, 50)
        }

        val audioService = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val mode = audioService?.ringerMode
        // Vibrates only when the ringer is in vibrate mode. In normal or silent mode, or when the
        // ringer mode cannot be read, nothing happens.
        when (mode) {
            AudioManager.RINGER_MODE_VIBRATE -> {//震动
                if (mVibrator?.hasVibrator() == true) {
                    mVibrator?.vibrate(vpattern,-1)
                }
            }
        }
    }

    // makeProgress calls this before starting a new pattern so a previous bind's pulses do not
    // overlap the new one. The host can also call it to stop vibration, for example when leaving
    // the screen.
    fun cancelVibrator(){
        mVibrator?.cancel()
    }

    // Picks a duration by percent band and animates both the progress bar and the seek bar to the
    // same value, then starts the matching vibration. A value such as 150 falls into the else band
    // (200 ms), and ProgressBar clamps it to its max.
    private fun makeProgress(process:Int){
        val time = when (process) {
            in 76..100 -> 1200L
            in 51..75 -> 800L
            in 26..50 -> 400L
            else -> 200L
        }

        // With a single value, ObjectAnimator reads the start from the current progress. Callers
        // reset both bars to 0 beforehand, so every bind animates up from empty.
        ObjectAnimator.ofInt(
                pbSummaryProgress,
                "progress",
                process
        ).setDuration(time).apply {
            interpolator = FastOutLinearInInterpolator()
            start()
        }

        ObjectAnimator.ofInt(
                pbSummarySeek,
                "progress",
                process
        ).setDuration(time).apply {
            interpolator = FastOutLinearInInterpolator()
            start()
        }

        cancelVibrator()
        startVibrator(process)
    }

    // Driver layout: hides the user-only parts and the calorie card and shows the money card.
    // These visibility switches happen before the null check, so a null bind still flips the
    // sections but leaves the previous text, because setEmptyView draws nothing.
    fun setDriverData(data: TravelDataDriverSummaryInfo?) {
        mDriverSummaryInfo = data
        groupSummaryPartsUserOnly.visibility = View.GONE

        cdMoney.visibility = View.VISIBLE
        cdCalorie.visibility = View.GONE

        if (data == null) {
            setEmptyView()
        } else {
            tvSummaryIntro.text = data.driverSummaryTitle
            tvSummaryMile.text =
                    buildSizedUnitText(if (data.driverTotalMileage.isNullOrBlank()) "0" else data.driverTotalMileage!!, 14.getSp().toInt())
            tvSummaryEmotion.text = data.driverMileageDesc

            if (data.mileageCornerData.isNotBlankAnd()) {
                tvHeaderCorner.visibility = View.VISIBLE
                tvHeaderCorner.text = data.mileageCornerData
            } else {
                // INVISIBLE rather than GONE keeps the corner label's space, so the header does
                // not shift when the label is absent.
                tvHeaderCorner.visibility = View.INVISIBLE
            }
            // Reset so the animation starts at zero. If the percent is missing or not an integer
            // (for example "75.5"), toIntOrNull gives null: the bars stay at 0 and there is no
            // vibration.
            pbSummaryProgress.progress = 0
            pbSummarySeek.progress = 0

            data.driverTargetCompletePercent?.toIntOrNull()?.let {
                makeProgress(it)
            }

            // With a blank icon key no load happens, so the badge keeps whatever image an earlier
            // bind loaded.
            if (data.driverTargetIcon.isNotBlankAnd()) {
                ImageLoaderManager.loadImageByKey(data.driverTargetIcon,ivSummaryProgressBadge)
            }
            tvSummaryProgressBadgeDesc.text = data.driverTargetMileage
            tvSummaryProgressDesc.text = data.driverTargetText
            tvSummaryMoneyTotal.text = buildSizedUnitText((if (data.driverMakeMoney.isNullOrBlank())"0" else data.driverMakeMoney!!), 14.getSp().toInt())
            // Grey when the displayed total's text is exactly "0", which includes the blank
            // fallback, and dark otherwise. A value such as "0.00" therefore shows dark.
            tvSummaryMoneyEmotion.setTextColor(
                if (tvSummaryMoneyTotal.text.toString()=="0"){Color.parseColor("#879099")}
                else{Color.parseColor("#242729")})


            if (data.driverMakeMoneyCorner.isNotBlankAnd()) {
                tvSummaryMoneyCorner.visibility = View.VISIBLE
                tvSummaryMoneyCorner.text = data.driverMakeMoneyCorner
            } else {
                tvSummaryMoneyCorner.visibility = View.GONE
            }
            if (data.driverMakeMoneyPercent.isNotBlankAnd()) {
                tvSummaryMoneyEmotion.visibility = View.VISIBLE
                tvSummaryMoneyEmotion.text = data.driverMakeMoneyPercent
            } else {
                tvSummaryMoneyEmotion.visibility = View.GONE
            }
            tvSummaryCarbonTotal.text =
                    buildSizedUnitText(if (data.driverCarbonEmissionTotal.isNullOrBlank()) "0" else data.driverCarbonEmissionTotal!!, 14.getSp().toInt())
            tvSummaryCarbonEmotion.setTextColor(                if (tvSummaryCarbonTotal.text.toString()=="0"){Color.parseColor("#879099")}
            else{Color.parseColor("#242729")})


            if (data.driverCarbonCorner.isNotBlankAnd()) {
                tvSummaryCarbonCorner.visibility = View.VISIBLE
                tvSummaryCarbonCorner.text = data.driverCarbonCorner
            } else {
                tvSummaryCarbonCorner.visibility = View.GONE
            }

            // The tree text is always set when the object exists. The icon, the "×num" count and
            // the question icon appear only when num is non-blank. The elvis branch hides the
            // question icon when the server sends no carbonToTree, and in that case the emotion
            // text keeps its previous value.
            data.driverCarbonToTree?.run {
                tvSummaryCarbonEmotion.text=text

                if (num.isNotBlankAnd()) {
                    val request = ImageRequestStrategy.Builder(iconUrl)
                        .withScale(Config.SCALE.FIT_CENTER)
                        .build()
                    ImageLoaderManager.loadImage(request,ivSummaryCarbonEmotion)

                    tvSummaryCarbonEmotionLast.text = "×$num"
                    ivCarbonQuestion.visible()
                    ivCarbonQuestion.setOnClickListener {
                        throttleClick {
                            showCarbonDescDialog(iconUrl,name,tips,true)
                        }
                    }
                }else{
                    ivCarbonQuestion.gone()
                }
            }?:let{
                ivCarbonQuestion.gone()
            }

            // The badge follows the presence of carbonCard, not whether its iconUrl is blank. A
            // card without an icon still makes the badge view visible.
            if (data.carbonCard!=null){
                ivSummaryCarbonBadge.visibility = View.VISIBLE
                ImageLoaderManager.loadImageByKey(data.carbonCard?.iconUrl,ivSummaryCarbonBadge)
            }else{
                ivSummaryCarbonBadge.visibility = View.GONE
            }

            // The credit group is handled only by the driver bind. setUserData never touches it,
            // so its visibility after a user bind is whatever the last driver bind left.
            if (data.creditScore.isNotBlankAnd()){
                groupCredit4Driver.visible()
                tvCreditScore.text = data.creditScore
            }else{
                groupCredit4Driver.gone()
            }
        }
    }

    // Deliberately draws nothing, so a null bind keeps whatever content the previous bind showed.
    fun setEmptyView() {
        // 不去展示默认的空页版本
        // do nothing
    }

    // User layout: mirror of setDriverData. It shows the per-mode mileage parts and the calorie
    // card instead of the money card, with the same null handling and progress animation.
    fun setUserData(data: TravelDataUserSummaryInfo?) {
        mUserSummaryInfo = data

        groupSummaryPartsUserOnly.visibility = View.VISIBLE
        cdMoney.visibility = View.GONE
        cdCalorie.visibility = View.VISIBLE

        if (data == null) {
            setEmptyView()
        } else {
            tvSummaryIntro.text= data.summaryTitle
            tvSummaryMile.text =
                    buildSizedUnitText(if (data.totalMileage.isNullOrBlank()) "0" else data.totalMileage!!, 14.getSp().toInt())
            tvSummaryEmotion.text = data.mileageDesc


            if (data.mileageCornerData.isNotBlankAnd()) {
                tvHeaderCorner.visibility = View.VISIBLE
                tvHeaderCorner.text = data.mileageCornerData
            } else {
                tvHeaderCorner.visibility = View.INVISIBLE
            }
            pbSummaryProgress.progress = 0
            pbSummarySeek.progress = 0

            data.targetCompletePercent?.toIntOrNull()?.let {
                makeProgress(it)
            }

            if (data.targetIcon.isNotBlankAnd()) {
                ImageLoaderManager.loadImageByKey(data.targetIcon,ivSummaryProgressBadge)
            }
            tvSummaryProgressBadgeDesc.text = data.targetMileage
            tvSummaryProgressDesc.text = data.targetText

            // Per-mode mileages are plain strings with a "km" suffix and are not passed through
            // buildSizedUnitText. A blank bikeMileage shows "0km".
            tvSummaryPartBike.text = "${if (data.bikeMileage.isNullOrBlank()) "0" else data.bikeMileage!!}km"
            tvSummaryPartEbike.text = "${if (data.ebikeMileage.isNullOrBlank()) "0" else data.ebikeMileage!!}km"
            tvSummaryPartTaxi.text = "${if (data.taxiMileage.isNullOrBlank()) "0" else data.taxiMileage!!}km"
            tvSummaryPartHitch.text = "${if (data.hitchMileage.isNullOrBlank()) "0" else data.hitchMileage!!}km"
            tvSummaryCalorieTotal.text = buildSizedUnitText((if (data.burnCalories.isNullOrBlank())"0" else data.burnCalories!!), 14.getSp().toInt())
            tvSummaryCalorieEmotion.setTextColor(
                    if (tvSummaryCalorieTotal.text.toString()=="0"){Color.parseColor("#879099")}
                    else{Color.parseColor("#242729")})


            if (data.caloryCorner.isNotBlankAnd()) {
                tvSummaryCalorieCorner.visibility = View.VISIBLE
                tvSummaryCalorieCorner.text = data.caloryCorner
            } else {
                tvSummaryCalorieCorner.visibility = View.GONE
            }

            // Index 0 of caloriesToFoods drives the main calorie line and its question icon. When
            // the list is null or empty, the elvis branch hides the question icon.
            data.caloriesToFoods?.getOrNull(0)?.run {
                tvSummaryCalorieEmotion.text=text

                if (num.isNotBlankAnd()) {
                    val request = ImageRequestStrategy.Builder(iconUrl)
                            .withScale(Config.SCALE.FIT_CENTER)
                            .build()
                    ImageLoaderManager.loadImage(request,ivSummaryCalorieEmotion)

                    tvSummaryCalorieEmotionLast.text = "×$num"
                    ivCalorieQuestion.visible()

                    ivCalorieQuestion.setOnClickListener {
                        throttleClick {
                            showCalorieDescDialog(iconUrl,name,tips)
                        }
                    }
                }else{
                    ivCalorieQuestion.gone()
                }

                // 第二种食物存在时，问号弹窗同时展示两种
                val secondFood = data.caloriesToFoods?.getOrNull(1)
                // The second food is used only when it exists and its num is non-blank. It then
                // replaces the click listener set above, so the question opens the two-food
                // dialog. Setting a listener does not change visibility, so if the first food's
                // num is blank the icon stays hidden.
                if (secondFood != null && secondFood.num.isNotBlankAnd()){
                    val request = ImageRequestStrategy.Builder(secondFood.iconUrl)
                            .withScale(Config.SCALE.FIT_CENTER)
                            .build()
                    ImageLoaderManager.loadImage(request,ivSummaryCalorieEmotion2)
                    tvSummaryCalorieEmotionLast2.text = "×${secondFood.num}"

                    ivCalorieQuestion.setOnClickListener {
                        throttleClick {
                            showCalorieDescDialog2(iconUrl,name,tips,
                                    secondFood.iconUrl,secondFood.name,secondFood.tips)
                        }
                    }
                }
            }?:ivCalorieQuestion.gone()

            // The calorie badge is shown only when caloryCard is present, loaded by its iconUrl
            // key.
            if (data.caloryCard!=null){
                ivSummaryCalorieBadge.visibility = View.VISIBLE
                ImageLoaderManager.loadImageByKey(data.caloryCard?.iconUrl,ivSummaryCalorieBadge)
            }else{
                ivSummaryCalorieBadge.visibility = View.GONE
            }


            // The carbon section repeats the driver logic with the user's fields, passing false so
            // the tracked dataIdentity becomes 1.
            tvSummaryCarbonTotal.text =
                    buildSizedUnitText(if (data.carbonEmissionTotal.isNullOrBlank()) "0" else data.carbonEmissionTotal!!, 14.getSp().toInt())
            tvSummaryCarbonEmotion.setTextColor(
                    if (tvSummaryCarbonTotal.text.toString()=="0"){Color.parseColor("#879099")}
                    else{Color.parseColor("#242729")})



            if (data.carbonCorner.isNotBlankAnd()) {
                tvSummaryCarbonCorner.visibility = View.VISIBLE
                tvSummaryCarbonCorner.text = data.carbonCorner
            } else {
                tvSummaryCarbonCorner.visibility = View.GONE
            }

            data.carbonToTree?.run {
                tvSummaryCarbonEmotion.text=text

                if (num.isNotBlankAnd()) {
                    val request = ImageRequestStrategy.Builder(iconUrl)
                            .withScale(Config.SCALE.FIT_CENTER)
                            .build()
                    ImageLoaderManager.loadImage(request,ivSummaryCarbonEmotion)

                    tvSummaryCarbonEmotionLast.text = "×$num"
                    ivCarbonQuestion.visible()
                    ivCarbonQuestion.setOnClickListener {
                        throttleClick {
                            showCarbonDescDialog(iconUrl,name,tips,false)
                        }
                    }
                }else{
                    ivCarbonQuestion.gone()
                }
            }?:let{
                ivCarbonQuestion.gone()
            }

            if (data.carbonCard!=null){
                ivSummaryCarbonBadge.visibility = View.VISIBLE
                ImageLoaderManager.loadImageByKey(data.carbonCard?.iconUrl,ivSummaryCarbonBadge)
            }else{
                ivSummaryCarbonBadge.visibility = View.GONE
            }

        }
    }

    // Host callback registered through setClickListener and held in mOnClickListener. It receives
    // a nullable URL to navigate to.
    interface OnClickListener {
        fun jumpTo(url: String?)
    }
}
