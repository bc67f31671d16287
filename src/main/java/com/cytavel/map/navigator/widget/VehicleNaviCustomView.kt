package com.cytavel.map.navigator.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLLaneInfo
import com.cytavel.map.navigator.model.HLNaviCross
import com.cytavel.map.navigator.model.HLNaviInfo
import com.cytavel.map.navigator.model.HLNaviPath
import com.cytavel.map.navigator.model.RoadAction
import com.cytavel.map.navigator.utils.NaviUtil
import com.cytavel.map.navigator.widget.drivewayview.HLDriveWayView

/**
 * The drive page's own guidance panel over the map: next action and road, what is left of the route, the car's
 * speed (red past the limit), the junction picture and the lanes (AMap's lane view); the buttons in it are wired by the fragment.
 */
class VehicleNaviCustomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var speed = 0f

    private fun text(id: Int) = findViewById<TextView>(id)

    /** 2 (overview) hides the guidance text, which follows the car. */
    fun onViewModeChange(mode: Int) {
        text(R.id.hl_navi_guide_text)?.visibility = if (mode == 2) View.INVISIBLE else View.VISIBLE
    }

    /** True when the last speed (km/h) is past [limit]; no limit (0 or less) is never exceeded. */
    fun exceedTheSpeedLimit(limit: Int): Boolean {
        val over = limit > 0 && speed > limit
        text(R.id.hl_navi_speed_text)?.setTextColor(if (over) 0xFFE53935.toInt() else 0xFF333333.toInt())
        return over
    }

    fun refreshSpeed(speed: Float) {
        this.speed = speed
        text(R.id.hl_navi_speed_text)?.text = speed.toInt().toString()
    }

    fun refreshNaviInfo(info: HLNaviInfo, path: HLNaviPath) {
        text(R.id.hl_navi_guide_text)?.text = NaviUtil.formatDistance(info.curStepRetainDistance) + "后" +
            RoadAction(info.iconType).actionText + " " + (info.nextRoadName ?: "")
        text(R.id.hl_navi_remain_text)?.text = NaviUtil.formatDistance(info.pathRetainDistance) + " " + NaviUtil.formatTime(info.pathRetainTime) +
            if (path.allLength > 0) " / " + NaviUtil.formatDistance(path.allLength) else ""
    }

    fun showCross(cross: HLNaviCross) {
        val image = findViewById<ImageView>(R.id.hl_navi_cross_image) ?: return
        cross.bitmap?.let { image.setImageBitmap(it) }
        image.visibility = View.VISIBLE
    }

    fun hideCross() {
        findViewById<ImageView>(R.id.hl_navi_cross_image)?.visibility = View.GONE
    }

    /** The junction model's picture shows in the junction image, so it goes as that does. */
    fun hideModeCross() = hideCross()

    fun showLaneInfo(laneInfo: HLLaneInfo) {
        val lanes = findViewById<HLDriveWayView>(R.id.hl_navi_lane_view) ?: return
        lanes.loadDriveWayBitmap(laneInfo)
        lanes.visibility = View.VISIBLE
    }

    fun hideLaneInfo() {
        findViewById<View>(R.id.hl_navi_lane_view)?.visibility = View.GONE
    }
}
