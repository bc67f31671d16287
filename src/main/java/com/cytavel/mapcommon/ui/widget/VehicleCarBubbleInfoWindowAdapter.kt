/*
 * Supplies the AMap info window for a vehicle marker, picking one of several lazily inflated
 * bubble layouts from the current order status code. Callers push state in through refreshStatus,
 * refreshRouteInfo, refreshBubbleSubTitle and setPickUpShowRelayHint, and AMap then pulls the
 * chosen view through getInfoWindow. A grey-config value supplies four ETA coefficients that scale
 * only the pickup-phase duration text. Whenever that config arrives, the stored raw duration is
 * re-scaled. The owner's ON_DESTROY event stops the wait countdown.
 */
package com.cytavel.mapcommon.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.cytavel.majia.R
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.mapcommon.util.formatDistance
import com.cytavel.mapcommon.util.formatDuration
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

class VehicleCarBubbleInfoWindowAdapter(lifecycleOwner: LifecycleOwner, val context: Context) : AMap.InfoWindowAdapter {
    private var infoWindowView: View? = null
    /**
     * Holds the status code that every refresh method and getInfoWindow switch on. It starts at 0,
     * which matches no branch, so no bubble is shown until refreshStatus is called.
     */
    private val mCurrentOrderStatus by lazy { AtomicInteger() }
    /**
     * Holds one multiplier per duration bracket used by optimizeTheDurationDisplay. All four start
     * at 1.0, which leaves durations unchanged until the config supplies values.
     */
    private val mEtaTheCoefficientOf = Array<Double>(4) { 1.0 }
    private var isShowRelayHint: Boolean = false

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (Lifecycle.Event.ON_DESTROY == event) {
                    mHLCountdownLayout.stopCountdown()
                }
            }
        })
        //灰度配置：4个逗号分隔的ETA系数
        GalileoUtils.getGreyResult("taxi.passenger.map.sctx").observe(lifecycleOwner, {
            if (it != null) {
                var list = it.split(",")
                var index = 0;
                // A value is applied only when it splits into exactly four entries. An unparseable
                // entry keeps its old coefficient but still advances index, so positions stay
                // aligned: "1.0,x,1.2,1.3" leaves slot 1 untouched.
                if (list.size == 4) {
                    list.forEach { item ->
                        var d = item.toDoubleOrNull()
                        if (d != null) {
                            mEtaTheCoefficientOf[index] = d
                        }
                        index++
                    }
                }
            }
            // The raw pickup duration is kept in the time view's tag, so the text can be
            // recomputed with the new coefficients without waiting for the next route update.
            if (20 == mCurrentOrderStatus.get()) {
                (mPickUpTextTime.tag as? Long)?.run {
                    mPickUpTextTime.text = formatDuration(optimizeTheDurationDisplay(this))
                }
            }
        })
    }

    private val mPickUpBubbleView by lazy { LayoutInflater.from(context).inflate(R.layout.hl_vehicle_bubble_pickup_layout, null, false) }

    private val mWaitBubbleView by lazy { LayoutInflater.from(context).inflate(R.layout.hl_vehicle_bubble_wait_layout, null, false) }

    private val mTipsBubbleView by lazy { LayoutInflater.from(context).inflate(R.layout.hl_vehicle_bubble_tips_layout, null, false) }
    private val mOnboardBubbleView by lazy { LayoutInflater.from(context).inflate(R.layout.hl_vehicle_bubble_onboard_layout, null, false) }
    private val mTipsText by lazy { mTipsBubbleView.findViewById<TextView>(R.id.tipsText) }
    /**
     * Each of these lazy views gets its default text or visibility only on first access, not on
     * every display.
     */
    private val mPickUpTextDistance by lazy { mPickUpBubbleView.findViewById<TextView>(R.id.textDistance).apply { text = formatDistance(0f) } }
    private val mPickUpTextTime by lazy { mPickUpBubbleView.findViewById<TextView>(R.id.textTime).apply { text = formatDuration(0) } }
    private val mPickUpRelayHint by lazy { mPickUpBubbleView.findViewById<TextView>(R.id.relayOrderHint).apply { text = ""; visibility = View.GONE } }
    private val mOnboardTextDistance by lazy { mOnboardBubbleView.findViewById<TextView>(R.id.textDistance).apply { text = formatDistance(0f) } }
    private val mOnboardTextTime by lazy { mOnboardBubbleView.findViewById<TextView>(R.id.textTime).apply { text = formatDuration(0) } }
    private val mOnboardSubTitle by lazy { mOnboardBubbleView.findViewById<TextView>(R.id.subTitle).apply { text = ""; visibility = View.GONE } }
    private val mOnboardDivider by lazy { mOnboardBubbleView.findViewById<View>(R.id.viewDivider).apply { visibility = View.GONE } }
    private val mOnboardSubTitleView by lazy { mOnboardBubbleView.findViewById<View>(R.id.subTitleView).apply { visibility = View.GONE } }
    private val mOnboardConner by lazy { mOnboardBubbleView.findViewById<View>(R.id.cornerView).apply { visibility = View.GONE } }
    private val mHLCountdownLayout by lazy { mWaitBubbleView.findViewById<HLCountdownLayout>(R.id.hLCountdownLayout) }
    private val mWaitTextMessage by lazy { mWaitBubbleView.findViewById<TextView>(R.id.textMessage) }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View? {
        val infoView: View? = when (mCurrentOrderStatus.get()) {
            20 -> {
                // Reading these properties forces their lazy initialisation, so the zero distance
                // and time and the hidden relay hint are in place before the bubble is first
                // returned.
                mPickUpRelayHint
                mPickUpTextTime
                mPickUpTextDistance
                mPickUpBubbleView
            }
            40 -> mWaitBubbleView
            50 -> {
                mOnboardTextTime
                mOnboardTextDistance
                mOnboardDivider
                mOnboardSubTitleView
                mOnboardBubbleView
            }
            // These tip statuses share one view, so each call overwrites the message left by the
            // previous status.
            819 -> {
                mTipsText.text = "司机位置获取中..."
                mTipsBubbleView
            }
            1901 -> {
                mTipsText.text = "车主出发后可见车主位置"
                mTipsBubbleView
            }
            1911 -> {
                mTipsText.text = "出发前30分钟可见司机位置"
                mTipsBubbleView
            }
            2457 -> {
                mTipsText.text = MapABUtil.getEmptyPositionText(context)
                mTipsBubbleView
            }
            else -> null
        }
        // The returned view, or null, is remembered so the size getters measure exactly what was
        // last handed to the map.
        infoWindowView = infoView
        return infoWindowView
    }

    fun getInfoWindowHeight(): Int {
        infoWindowView?.apply {
            // A measure spec of 0 is UNSPECIFIED, so the view reports its natural wrap-content
            // size. The result is 0 when no bubble is current.
            measure(0, 0)
        }
        return infoWindowView?.measuredHeight ?: 0
    }

    fun getInfoWindowWidth(): Int {
        infoWindowView?.apply {
            measure(0, 0)
        }
        return infoWindowView?.measuredWidth ?: 0
    }

    /**
     * The click listener is attached only when the arrow is shown. When the subtitle is hidden,
     * only the divider and container are hidden, and the text and corner keep their last state.
     */
    fun refreshBubbleSubTitle(showSubTitle: Boolean, content: CharSequence, isShowSubTitleArrow: Boolean, callback: (() -> Unit)? = null) {
        if (showSubTitle) {
            mOnboardSubTitle.text = content
            mOnboardDivider.visibility = View.VISIBLE
            mOnboardSubTitle.visibility = View.VISIBLE
            mOnboardConner.visibility = if (isShowSubTitleArrow) View.VISIBLE else View.GONE
            mOnboardSubTitleView.visibility = View.VISIBLE
            if (isShowSubTitleArrow) {
                mOnboardSubTitleView.setOnClickListener {
                    callback?.invoke()
                }
            }
        } else {
            mOnboardDivider.visibility = View.GONE
            mOnboardSubTitleView.visibility = View.GONE
        }
    }

    fun refreshRouteInfo(distance: Float, duration: Long) {
        when (mCurrentOrderStatus.get()) {
            20 -> {
                mPickUpTextDistance.text = formatDistance(distance)
                // The unscaled duration is stored so that a later coefficient update can re-derive
                // the displayed value.
                mPickUpTextTime.tag = duration
                mPickUpTextTime.text = formatDuration(optimizeTheDurationDisplay(duration))
                if (isShowRelayHint) {
                    mPickUpRelayHint.text = "司机即将完成上一单"
                    mPickUpRelayHint.visibility = View.VISIBLE
                } else {
                    mPickUpRelayHint.text = ""
                    mPickUpRelayHint.visibility = View.GONE
                }
            }
            50 -> {
                mOnboardTextDistance.text = formatDistance(distance)
                // The onboard time is shown as given, without the ETA coefficients.
                mOnboardTextTime.text = formatDuration(duration)
            }
        }
    }

    fun refreshStatus(status: Int, arriveWaitingTime: Long = 0, waitingMax: Long = 0) {
        mCurrentOrderStatus.set(status)
        // Any running countdown is stopped on every status change, so a countdown never outlives
        // the wait state.
        mHLCountdownLayout.stopCountdown()
        if (40 == mCurrentOrderStatus.get()) {
            mWaitTextMessage.text = "司机已到达"
            val calendarInstance = Calendar.getInstance()
            if (waitingMax <= 0) {
                mHLCountdownLayout.visibility = View.GONE
            } else if (calendarInstance.timeInMillis - arriveWaitingTime < waitingMax) {
                mHLCountdownLayout.startCountdown(waitingMax,
                        min(waitingMax - (calendarInstance.timeInMillis - arriveWaitingTime), waitingMax),
                        0,
                        object : HLCountdownLayout.ICountdownFinish {
                            override fun onCountdownFinish() {
                                mHLCountdownLayout.visibility = View.GONE
                                mWaitTextMessage.text = "  你已迟到"
                            }
                        })
            } else {
                mHLCountdownLayout.visibility = View.GONE
                mWaitTextMessage.text = "  你已迟到"
            }
        }

    }

    //按时长区间乘以对应的ETA系数
    private fun optimizeTheDurationDisplay(duration: Long): Long {
        // Durations are bucketed with inclusive upper bounds of 180, 300 and 600. For example, 240
        // falls in the second bucket, and with a coefficient of 1.2 it yields 288. toLong
        // truncates any fraction.
        val anInt: Double = when {
            duration <= 3 * 60L -> {
                mEtaTheCoefficientOf[0]
            }
            duration <= 5 * 60L -> {
                mEtaTheCoefficientOf[1]
            }
            duration <= 10 * 60L -> {
                mEtaTheCoefficientOf[2]
            }
            else -> {
                mEtaTheCoefficientOf[3]
            }
        }
        return (duration * anInt).toLong()
    }

    fun setPickUpShowRelayHint(showRelerHint: Boolean) {
        // The flag is only read by the next refreshRouteInfo call made while the status is 20, so
        // it has no visible effect until then.
        this.isShowRelayHint = showRelerHint
    }

}
