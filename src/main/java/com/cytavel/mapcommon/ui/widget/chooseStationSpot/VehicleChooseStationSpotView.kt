/*
 * Shows a titled wheel of area names for picking a parking spot at a station, with cancel, confirm
 * and close controls. setData feeds the names to a shared adapter and gives the wheel a listener
 * that maps the chosen index back to an AreaInfo in selectedArea. setSelectedArea then sets an
 * initial choice on that same list. Callers wire cancel and confirm through the click setters and
 * read selectedArea themselves.
 */
package com.cytavel.mapcommon.ui.widget.chooseStationSpot

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.amap.pickupspot.AreaInfo
import com.cytavel.ads.ext.getDrawableRef
import com.cytavel.majia.R
import com.cytavel.mapcommon.ui.widget.wheelview.listener.OnItemSelectedListener
import com.cytavel.mapcommon.ui.widget.wheelview.view.VehicleWheelView
import com.cytavel.support.kotlin.extensions.getString
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.vehicle.ui.iconfont.IconFontTextView

/**
 * 去某站点停车点选view
 */
class VehicleChooseStationSpotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * These are the values setConfirmBackground accepts; any other value leaves the confirm
     * button's background as it is.
     */
    companion object {
        const val CONFIRM_BACKGROUND_STYLE_ECO = 1
        const val CONFIRM_BACKGROUND_STYLE_HITCH = 2
    }

    /**
     * The adapter is created on first use with its item width set to a third of the full screen
     * width from system display metrics, for example 360 on a screen 1080 pixels wide.
     */
    private val areaAdapter: StationSpotAdapter<String> by lazy(LazyThreadSafetyMode.NONE) {
        StationSpotAdapter<String>(ArrayList(), (Resources.getSystem().displayMetrics.widthPixels / 3))
    }

    private var areaList: List<AreaInfo>? = ArrayList()

    /**
     * Passed to the wheel in setDefaultStyle as the number of rows it shows at once.
     */
    private var itemsVisibleCount = 7

    var selectedArea: AreaInfo? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.common_view_choose_station_spot, this)
        findViewById<VehicleWheelView>(R.id.stationSpotWheelView).apply {
            setDefaultStyle(this)
        }
        // The close icon only hides this whole view and calls neither click listener.
        findViewById<IconFontTextView>(R.id.tvClose).setOnClickListener {
            hide()
        }
    }

    private fun setDefaultStyle(view: VehicleWheelView) {
        view.apply {
            setCyclic(false)
            setLineSpacingMultiplier(2.2F)
            setTextSize(16F)
            setTextStyleCenter(Typeface.DEFAULT_BOLD)
            setDividerColor(Color.TRANSPARENT)
            setCenterTextSize(16F)
            setAlphaGradient(true)
            setDividerType(VehicleWheelView.DividerType.WRAP)
            setTextColorCenter(
                ContextCompat.getColor(this@VehicleChooseStationSpotView.context, R.color.map_color_333333)
            )
            setItemsVisibleCount(this@VehicleChooseStationSpotView.itemsVisibleCount)
        }
    }

    fun getCancelText(): TextView {
        return findViewById(R.id.tvCancel)
    }

    fun getConfirmText(): TextView {
        return findViewById<AppCompatTextView>(R.id.tvConfirm)
    }

    fun setCancelTextClick(clickListener: OnClickListener) {
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(clickListener)
    }

    fun setConfirmBackground(confirmBackgroundStyle: Int) {
        findViewById<AppCompatTextView>(R.id.tvConfirm).apply {
            when (confirmBackgroundStyle) {
                CONFIRM_BACKGROUND_STYLE_ECO -> {
                    background = this@VehicleChooseStationSpotView.getDrawableRef(R.drawable.common_shape_radius_12_eco)
                }
                CONFIRM_BACKGROUND_STYLE_HITCH -> {
                    background = this@VehicleChooseStationSpotView.getDrawableRef(R.drawable.common_shape_radius_12_hitch)
                }
            }
        }
    }

    fun setConfirmTextClick(clickListener: OnClickListener) {
        findViewById<AppCompatTextView>(R.id.tvConfirm).setOnClickListener(clickListener)
    }

    /**
     * Resets the wheel to item 0 without updating selectedArea, so selectedArea keeps its earlier
     * value until the user scrolls or setSelectedArea runs.
     */
    fun setData(areaList: List<AreaInfo>) {
        this.areaList = areaList
        areaAdapter.setItems(areaList.map { it.name })
        findViewById<VehicleWheelView>(R.id.stationSpotWheelView).apply {
            setCurrentItem(0)
            setAdapter(areaAdapter)
            // The listener captures the areaList argument, so indexes map into the list given to
            // this call. setWheelViewItemSelectedListener sets a listener on the same wheel, so if
            // the wheel keeps only one listener, whichever call runs later decides what handles
            // selection.
            setOnItemSelectedListener {
                selectedArea = areaList[it]
            }
        }
    }

    /**
     * 设置初始已选中的区域
     */
    fun setSelectedArea(index: Int) {
        // A null or empty list makes this a no-op; otherwise an index outside the list throws, for
        // example index 3 on a list of three areas.
        if (areaList.isNullOrEmpty()) return
        selectedArea = areaList!![index]
        findViewById<VehicleWheelView>(R.id.stationSpotWheelView).apply {
            setCurrentItem(index)
        }
    }

    fun setStationName(stationName: String) {
        findViewById<AppCompatTextView>(R.id.tvMainTitle).apply {
            // The station name fills the format argument of the main title string resource.
            text = String.format(
                this@VehicleChooseStationSpotView.getString(R.string.map_choose_station_spot_main_title),
                stationName
            )
        }
    }

    fun setWheelViewItemSelectedListener(listener: OnItemSelectedListener) {
        findViewById<VehicleWheelView>(R.id.stationSpotWheelView).setOnItemSelectedListener(listener)
    }
}
