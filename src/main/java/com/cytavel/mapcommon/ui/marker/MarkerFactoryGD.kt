/*
 * Builds map markers for a VehicleMapGD from an integer marker type by turning each type into a
 * VehicleMarkerOption (icon, anchor, z-index) and handing it to a new VehicleMarkerGD. Icons come
 * from drawable resources, from inflated layouts or StrokeTextView labels filled with the poi's
 * address, city and caller text and rendered by BitmapDescriptorFactory.fromView, or from a blank
 * bitmap. An optional Bundle tunes some types through the keys "arg1", "textSize", "isBold",
 * "anchorUValue", "anchorVValue" and "iconResId". When a poi is given, the finished marker gets it
 * back as a serializable extra. The open builder methods hold the shared start, end and
 * address-bubble styles so a subclass can restyle them, and a second createMarker overload wraps
 * any caller-built View at a given position.
 */
package com.cytavel.mapcommon.ui.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.pickupspot.ui.StrokeTextView
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getString
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IMarkerFactory
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.marker.VehicleMarkerGD
import com.cytavel.vehiclemap.component.marker.VehicleMarkerOption
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.util.appContext
import com.cytavel.vehiclemap.util.dp2px

/**
 * Holds the target map and the context used for most layout inflation; both are vars, so
 * reassigning them changes which map later markers are created on and which context inflates their
 * views.
 */
open class MarkerFactoryGD(
    var map: VehicleMapGD,
    var context: Context
) : IMarkerFactory {

    /**
     * Marker type codes accepted by createMarker. The numbering is not in order (6 is followed by
     * 8, then 7 and 9), no constant uses 15 or 26 to 29, and any value that matches no branch
     * falls to the else branch.
     */
    companion object {
        /**
         * 车辆
         */
        const val CAR_MARKER = 1

        /**
         * 起点标记
         */
        const val START_MARKER = 2

        /**
         * 终点标记
         */
        const val END_MARKER = 3

        /**
         * 测距测时气泡
         */
        const val DISTANCE_TIME_MARKER = 4

        /**
         * 测距测时气泡
         */
        const val DISTANCE_TIME_PLAIN = 5

        /**
         * 获取了poi信息的图钉
         */
        const val SHORT_ADDRESS_MARKER = 6

        /**
         * Routed to buildBubbleOptionAlt, whose bubble differs from the SHORT_ADDRESS_MARKER
         * bubble only by its z-index of 8 instead of 7.
         */
        const val LONG_ADDRESS_MARKER = 8

        /**
         * 普通起点发布窗口
         */
        const val PUBLISH_WINDOW_START_MARKER = 7

        /**
         * 普通终点发布窗口
         */
        const val PUBLISH_WINDOW_END_MARKER = 9

        /**
         * 站点 圆点
         */
        const val SITE_DOT = 10

        /**
         * 站点起点兴趣点，是一个图钉
         */
        const val SITE_START_POINT = 11

        /**
         * 站点终点兴趣点，是一个图钉
         */
        const val SITE_END_POINT = 12

        /**
         * 站点，上车 气泡
         */
        const val SITE_ON_BUBBLE = 13

        /**
         * 站点，下车 气泡
         */
        const val SITE_OFF_BUBBLE = 14

        /**
         * 站点，上车 柱子
         */
        const val SITE_ON_DOT = 16

        /**
         * 站点，下车 柱子
         */
        const val SITE_OFF_DOT = 17

        /**
         * 带边框的文字View marker
         */
        const val STROKE_TEXT_MARKER = 18

        /**
         * 带边框的文字View marker
         */
        const val STROKE_TEXT_MARKER_ALT = 19

        /**
         * 司机标记, 可传司机头像
         */
        const val DRIVER_MARKER = 20

        /**
         * 空白标记
         */
        const val BLANK_MARKER = 21

        /**
         * 行程起点
         */
        const val ROUTE_POOL_START = 22

        /**
         * 行程终点
         */
        const val ROUTE_POOL_END = 23

        /**
         * SITE_OFF_DOT_ALT and SITE_ON_DOT_ALT build the same drawables, anchors and z-index as
         * SITE_OFF_DOT and SITE_ON_DOT, but through branches of their own.
         */
        const val SITE_OFF_DOT_ALT = 24

        const val SITE_ON_DOT_ALT = 25

        /**
         * Lettered passenger pins: each start code gets z-index 3 and each end code 4, so an end
         * pin draws over a start pin at the same place; all are centred on their point.
         */
        const val PAX_START_A_MARKER = 30
        const val PAX_END_A_MARKER = 31
        const val PAX_START_B_MARKER = 32
        const val PAX_END_B_MARKER = 33
        const val PAX_START_C_MARKER = 34
        const val PAX_END_C_MARKER = 35

        /**
         * 文本Marker
         */
        const val TEXT_MARKER_36 = 36
        /**
         * Shares the TEXT_MARKER_36 branch and differs only by its z-index, 4 instead of 3.
         */
        const val TEXT_MARKER_37 = 37

        /**
         * 起点圆点
         */
        const val COMMON_START_DOT = 38

        /**
         * 终点圆点
         */
        const val COMMON_END_DOT = 39

        /**
         * Numbered passenger pins: pairs 1 and 2 use z-index -3 for start and -2 for end, while
         * pair 3 uses 3 and 4; the PAX_*_NEW_ codes repeat the same split.
         */
        const val PAX_START_1 = 40
        const val PAX_END_1 = 41
        const val PAX_START_2 = 42
        const val PAX_END_2 = 43
        const val PAX_START_3 = 44
        const val PAX_END_3 = 45
        /**
         * Let the caller pass a drawable id in the Bundle; 46 falls back to the default start
         * option and 47 to the default end option when no id is given or the icon cannot be built.
         */
        const val ICON_RES_MARKER_46 = 46
        const val ICON_RES_MARKER_47 = 47

        const val PAX_START_NEW_1 = 48
        const val PAX_END_NEW_1 = 49
        const val PAX_START_NEW_2 = 50
        const val PAX_END_NEW_2 = 51
        const val PAX_START_NEW_3 = 52
        const val PAX_END_NEW_3 = 53

        /**
         * Parsed once on first access and shared by every factory instance; getColor is its only
         * reader and gives TEXT_MARKER_36 and TEXT_MARKER_37 their text colour.
         */
        private val DEFAULT_TEXT_COLOR: Lazy<Int> = lazy { Color.parseColor("#FF242729") }

        fun getColor() = DEFAULT_TEXT_COLOR.value
    }

    /**
     * Picks an option for markerType, creates the marker on map and, when poi is non-null,
     * attaches poi to it. Missing poi address fields become empty strings, so address-based types
     * still build with blank text instead of failing, and an unknown markerType gets a default
     * VehicleMarkerOption.
     */
    override fun createMarker(
        markerType: Int,
        poi: VehiclePoi?,
        nullPoi: Boolean,
        data: Bundle?,
        hideArrow: Boolean,
        userDrawable: Drawable?
    ): IVehicleMarker {
        // 如果传入的地址为空或为null,则填充""
        val shortAddress = poi?.shortAddr.orEmpty()
        val longAddress = poi?.longAddr.orEmpty()
        // The city is taken from poi only when nullPoi is true; otherwise cityName stays null,
        // which hides every city view and drops the city prefix from the label texts below.
        val cityName = if (nullPoi) poi?.cityName else null
        // Caller text read from "arg1"; it is empty when data is null or the key is absent, and
        // feeds the distance-time bubbles and the publish windows' time line.
        val callerText = data?.getString("arg1").orEmpty()
        val markerOption = when (markerType) {
            // Centred car icon at z-index -1, so it draws above markers with lower values such as
            // the distance bubble (-4) and site markers (-8), and below the start and end options
            // (3 and 4).
            CAR_MARKER -> {
                VehicleMarkerOption(
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_car),
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -1f
                )
            }
            START_MARKER -> {
                buildStartPointOption()
            }
            END_MARKER -> {
                buildEndPointOption()
            }
            // The default anchors put the map point slightly left of the bubble (-0.1) and a
            // little below it (1.2), so the bubble sits up and to the right of the point;
            // "anchorUValue" and "anchorVValue" override them, and a null Bundle uses every
            // default.
            DISTANCE_TIME_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = data?.getFloat("anchorUValue", -0.1f) ?: -0.1f,
                    anchorV = data?.getFloat("anchorVValue", 1.2f) ?: 1.2f
                )
                val view = LayoutInflater.from(context).inflate(R.layout.common_distance_time, null)
                val textView = view.findViewById<TextView>(R.id.distanceAndTimeTv).apply {
                    text = callerText
                    textSize = data?.getFloat("textSize", 10f) ?: 10f
                    // Bold is the default only when data itself is null; a non-null Bundle without
                    // "isBold" reads false and gives the regular face.
                    typeface = data?.let {
                        if (it.getBoolean("isBold")) {
                            Typeface.DEFAULT_BOLD
                        } else {
                            Typeface.DEFAULT
                        }
                    } ?: Typeface.DEFAULT_BOLD
                }
                // fromView turns the view as it stands into the icon, so every text and style
                // change has to come before this call.
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions.zIndex = -4f
                markerOptions
            }
            // Same layout with fixed anchors and no size or typeface changes: anchorU 1 puts the
            // point at the bubble's right edge and anchorV -1.2 puts it above the bubble, so the
            // bubble hangs below and to the left of the point.
            DISTANCE_TIME_PLAIN -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 1f,
                    anchorV = -1.2f
                )
                val view = LayoutInflater.from(context).inflate(R.layout.common_distance_time, null)
                val textView = view.findViewById<TextView>(R.id.distanceAndTimeTv)
                textView.text = callerText
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions.zIndex = -4f
                markerOptions
            }
            // The possibly-null cityName and hideArrow go to the builder unchanged; a subclass
            // overriding buildBubbleOption changes this type.
            SHORT_ADDRESS_MARKER -> {
                buildBubbleOption(shortAddress, longAddress, cityName, hideArrow)
            }
            LONG_ADDRESS_MARKER -> {
                buildBubbleOptionAlt(shortAddress, longAddress, cityName, hideArrow)
            }
            // Start publish window: same layout as the end window, but with its own background and
            // blue text colours, and one layer lower (z-index 7 versus 8). anchorV 2 puts the
            // point one icon height below the window's bottom edge.
            PUBLISH_WINDOW_START_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 2f,
                    zIndex = 7f
                )
                val view = LayoutInflater.from(context).inflate(
                    R.layout.common_layout_publish_marker_window,
                    null
                )
                view.findViewById<LinearLayout>(R.id.ll_left)
                    .setBackgroundResource(
                        R.drawable.common_shape_radius_21_ffe5f6ff
                    )
                val timeDesTv = view.findViewById<TextView>(R.id.timeDesTv)
                timeDesTv.text =
                    timeDesTv.getString(R.string.map_plan_to_start_time)
                timeDesTv.setTextColor(Color.parseColor("#FF088FEA"))
                val timeTv = view.findViewById<TextView>(R.id.timeTv)
                timeTv.text = callerText
                timeTv.setTextColor(Color.parseColor("#FF2793DC"))
                // Addresses longer than 8 characters keep their first 8 and gain "...", so a
                // 10-character address shows as 8 characters plus the dots; 8 or fewer are shown
                // as they are.
                view.findViewById<TextView>(R.id.addrTv).text =
                    if (shortAddress.length > 8) {
                        val substring = shortAddress.substring(0, 8)
                        "$substring..."
                    } else {
                        shortAddress
                    }
                // The city line shows only for a non-null cityName, which createMarker allows only
                // when nullPoi is true and poi has a city.
                if (cityName == null) {
                    view.findViewById<TextView>(R.id.tvCity).gone()
                } else {
                    view.findViewById<TextView>(R.id.tvCity).visible()
                    view.findViewById<TextView>(R.id.tvCity).text = cityName
                }
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions
            }
            // Unlike the start window, it keeps the layout's own background and text colours and
            // sets only the texts, truncating the address by the same 8-character rule.
            PUBLISH_WINDOW_END_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 2f,
                    zIndex = 8f
                )
                val view = LayoutInflater.from(context).inflate(
                    R.layout.common_layout_publish_marker_window,
                    null
                )
                view.findViewById<TextView>(R.id.timeDesTv).text =
                    view.getString(R.string.map_plan_to_end_time)
                view.findViewById<TextView>(R.id.timeTv).text = callerText
                view.findViewById<TextView>(R.id.addrTv).text =
                    if (shortAddress.length > 8) {
                        val substring = shortAddress.substring(0, 8)
                        "$substring..."
                    } else {
                        shortAddress
                    }
                if (cityName == null) {
                    view.findViewById<TextView>(R.id.tvCity).gone()
                } else {
                    view.findViewById<TextView>(R.id.tvCity).visible()
                    view.findViewById<TextView>(R.id.tvCity).text = cityName
                }
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions
            }
            // Site dots and the site types that follow use z-index -8, the lowest value in this
            // factory, so they stay under route, passenger and distance markers.
            SITE_DOT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon = BitmapDescriptorFactory.fromResource(R.drawable.map_site_dot)
                markerOptions
            }
            // anchorV 0.82 places the point near the bottom of the pin image instead of its
            // centre, so the pin's tip marks the spot.
            SITE_START_POINT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.82f,
                    zIndex = -8f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_site_start_point)
                markerOptions
            }
            SITE_END_POINT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.82f,
                    zIndex = -8f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_site_end_point)
                markerOptions
            }
            // Both bubble types share one layout, inflated from appContext(); the tip line picks
            // the board-here or alight-here phrase by markerType, and the bubble text is empty
            // when poi is null.
            SITE_ON_BUBBLE, SITE_OFF_BUBBLE -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 1f,
                    zIndex = -8f
                )
                val view = LayoutInflater.from(appContext())
                    .inflate(R.layout.site_view_marker_window, null)
                val textView = view.findViewById<TextView>(R.id.tvBubble)
                val addr = if (null == poi) {
                    ""
                } else {
                    // Builds "city·short address", so cityName "Wuhan" and shortAddress "East
                    // Gate" give "Wuhan·East Gate"; a null or empty city leaves only the short
                    // address.
                    StringBuilder().apply {
                        if (!TextUtils.isEmpty(cityName)) {
                            append("$cityName·")
                        }
                        append(shortAddress)
                    }.toString()
                }
                textView.text = addr
                view.findViewById<TextView>(R.id.tvTips).text =
                    if (markerType == SITE_ON_BUBBLE) "在这里上车" else "在这里下车"
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions
            }
            SITE_ON_DOT, SITE_OFF_DOT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon = BitmapDescriptorFactory.fromResource(
                    if (SITE_ON_DOT == markerType) {
                        R.drawable.map_site_on_dot
                    } else {
                        R.drawable.map_site_off_dot
                    }
                )
                markerOptions
            }
            // Builds the label in code instead of inflating a layout: bold text of 11 in dip units
            // with a white stroke of 4, at most two lines, width capped at 160.dp2px() and cut
            // with an ellipsis. It uses the same city·address rule as the site bubble, and anchorV
            // 0 puts the point at the label's top edge so the text hangs below it.
            STROKE_TEXT_MARKER, STROKE_TEXT_MARKER_ALT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.4f,
                    anchorV = 0f,
                    zIndex = -8f
                )
                val strokeTextView = StrokeTextView(context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
                    setStrokeColor(Color.parseColor("#ffffff"))
                    setStrokeWidth(4)
                    text = if (null == poi) {
                        ""
                    } else {
                        StringBuilder().apply {
                            if (!TextUtils.isEmpty(cityName)) {
                                append("$cityName·")
                            }
                            append(shortAddress)
                        }.toString()
                    }
                    maxLines = 2
                    maxWidth = 160.dp2px()
                    ellipsize = TextUtils.TruncateAt.END
                    setPadding(8.dp2px(), 5.dp2px(), 8.dp2px(), 5.dp2px())
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(Color.parseColor("#ff333333"))
                }
                markerOptions.icon = BitmapDescriptorFactory.fromView(strokeTextView)
                markerOptions
            }
            // The head image is replaced only when both poi and userDrawable are non-null;
            // otherwise the layout's own image is kept. z-index 8 puts the driver above every
            // start, end and address marker here.
            DRIVER_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.64777327f,
                    zIndex = 8f
                )
                val view = LayoutInflater.from(appContext())
                    .inflate(R.layout.site_view_driver_marker, null, false)
                if (null != poi && null != userDrawable) {
                    view.findViewById<ImageView>(R.id.iVHead).setImageDrawable(userDrawable)
                }
                markerOptions.icon = BitmapDescriptorFactory.fromView(view)
                markerOptions
            }
            // The icon is a new 1×1 alpha-only bitmap that is never drawn into, so the marker
            // occupies a place on the map at z-index 7 without a visible image; no anchor is
            // given, so the option's defaults apply.
            BLANK_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    zIndex = 7f
                )
                markerOptions.icon = BitmapDescriptorFactory.fromBitmap(
                    Bitmap.createBitmap(
                        1,
                        1,
                        Bitmap.Config.ALPHA_8
                    )
                )
                markerOptions
            }
            // Route start and end pins are centred and layered at 3 and 4, the same values as the
            // default start and end options.
            ROUTE_POOL_START -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_route_pool_start)
                markerOptions
            }
            ROUTE_POOL_END -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_route_pool_end)
                markerOptions
            }
            SITE_OFF_DOT_ALT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon = BitmapDescriptorFactory.fromResource(R.drawable.map_site_off_dot)
                markerOptions
            }
            SITE_ON_DOT_ALT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon = BitmapDescriptorFactory.fromResource(R.drawable.map_site_on_dot)
                markerOptions
            }
            // Each lettered passenger pin loads its own drawable; only the drawable and the
            // start/end z-index differ between these six branches.
            PAX_START_A_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_a)
                markerOptions
            }
            PAX_END_A_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_a)
                markerOptions
            }
            PAX_START_B_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_b)
                markerOptions
            }
            PAX_END_B_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_b)
                markerOptions
            }
            PAX_START_C_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_c)
                markerOptions
            }
            PAX_END_C_MARKER -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_c)
                markerOptions
            }
            // Both text types build a StrokeTextView from appContext(); textSize, boldness and
            // horizontal anchor come from data, and the text follows the city·address rule.
            TEXT_MARKER_36, TEXT_MARKER_37 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0f,
                    anchorV = 0.5f,
                    zIndex = if (markerType == TEXT_MARKER_36) 3f else 4f
                )
                val strokeTextView = StrokeTextView(appContext()).also {
                    // Defaults to 12 when data is null or has no "textSize".
                    it.textSize = data?.getFloat("textSize", 12f) ?: 12f
                    it.setStrokeColor(Color.WHITE)
                    // The stroke scales with the size read back from textSize, divided by 6 and
                    // truncated, so a reading of 36 gives a stroke of 6 and a reading of 10 gives
                    // 1.
                    it.setStrokeWidth((it.textSize / 6).toInt())
                    it.maxLines = 3
                    it.maxWidth = 160.dp2px()
                    it.ellipsize = TextUtils.TruncateAt.END
                    it.setPadding(8.dp2px(), 5.dp2px(), 8.dp2px(), 5.dp2px())
                    it.setTextColor(getColor())
                    // Same rule as the distance bubble: bold only when data is null, otherwise
                    // bold only if "isBold" is true.
                    it.typeface = data?.let { _ ->
                        if (data.getBoolean("isBold")) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    } ?: Typeface.DEFAULT_BOLD
                    it.text = if (null == poi) {
                        ""
                    } else {
                        StringBuilder().apply {
                            if (!TextUtils.isEmpty(cityName)) {
                                append("$cityName·")
                            }
                            append(shortAddress)
                        }.toString()
                    }
                }
                markerOptions.icon = BitmapDescriptorFactory.fromView(strokeTextView)
                // The anchor is set again after the icon: anchorU comes from "anchorUValue"
                // (default 0, the left edge on the point) and anchorV stays 0.5, so by default the
                // label runs to the right of the point, centred vertically.
                markerOptions.anchorU = data?.getFloat("anchorUValue", 0f) ?: 0f
                markerOptions.anchorV = 0.5f

                markerOptions
            }
            // Common start and end dots are centred at z-index -8, the same layer as the site
            // markers.
            COMMON_START_DOT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.common_start_dot)
                markerOptions
            }
            COMMON_END_DOT -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -8f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.common_end_dot)
                markerOptions
            }
            // Pairs 1 and 2 stay below zero (start -3, end -2), so they draw under the car icon at
            // -1, while pair 3 below uses 3 and 4.
            PAX_START_1 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_1)
                markerOptions
            }
            PAX_END_1 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -2f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_1)
                markerOptions
            }
            PAX_START_2 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_2)
                markerOptions
            }
            PAX_END_2 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -2f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_2)
                markerOptions
            }
            PAX_START_3 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_3)
                markerOptions
            }
            PAX_END_3 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_3)
                markerOptions
            }
            // getInt returns 0 for a missing key, and 0 is also used when data is null, so both
            // cases go to the default start option.
            ICON_RES_MARKER_46 -> {
                val iconRes = data?.getInt("iconResId") ?: 0
                if (iconRes == 0) {
                    buildStartPointOption()
                } else {
                    // Any exception while building the descriptor from the given id is printed and
                    // replaced by the default start option, so a bad id still yields a marker; a
                    // custom icon uses the same anchor and z-index as that default.
                    try {
                        val markerOptions = VehicleMarkerOption(
                            anchorU = 0.5f,
                            anchorV = 0.73f,
                            zIndex = 3f
                        )
                        markerOptions.icon = BitmapDescriptorFactory.fromResource(iconRes)
                        markerOptions
                    } catch (e: Exception) {
                        e.printStackTrace()
                        buildStartPointOption()
                    }
                }
            }
            // Mirrors ICON_RES_MARKER_46, but falls back to the default end option and uses
            // z-index 4.
            ICON_RES_MARKER_47 -> {
                val iconRes = data?.getInt("iconResId") ?: 0
                if (iconRes == 0) {
                    buildEndPointOption()
                } else {
                    try {
                        val markerOptions = VehicleMarkerOption(
                            anchorU = 0.5f,
                            anchorV = 0.73f,
                            zIndex = 4f
                        )
                        markerOptions.icon = BitmapDescriptorFactory.fromResource(iconRes)
                        markerOptions
                    } catch (e: Exception) {
                        e.printStackTrace()
                        buildEndPointOption()
                    }
                }
            }
            // The PAX_*_NEW_ pins repeat the numbered pins' anchors and z-indexes with their own
            // drawables: -3 and -2 for pairs 1 and 2, 3 and 4 for pair 3.
            PAX_START_NEW_1 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_new_1)
                markerOptions
            }
            PAX_END_NEW_1 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -2f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_new_1)
                markerOptions
            }
            PAX_START_NEW_2 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_new_2)
                markerOptions
            }
            PAX_END_NEW_2 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = -2f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_new_2)
                markerOptions
            }
            PAX_START_NEW_3 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 3f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_start_new_3)
                markerOptions
            }
            PAX_END_NEW_3 -> {
                val markerOptions = VehicleMarkerOption(
                    anchorU = 0.5f,
                    anchorV = 0.5f,
                    zIndex = 4f
                )
                markerOptions.icon =
                    BitmapDescriptorFactory.fromResource(R.drawable.map_pax_end_new_3)
                markerOptions
            }
            else -> {
                // Unrecognised types get a default option with no icon set here.
                VehicleMarkerOption()
            }
        }
        // Each call wraps map in a new VehicleMarkerGD and returns what its create gives back,
        // after the extra below has been attached.
        return VehicleMarkerGD(map).run {
            create(markerOption)
        }.also { marker ->
            if (poi != null) {
                // The poi is stored under "arg1" in a fresh Bundle, so code reading the marker's
                // extra gets it back with that key; no extra is set when poi is null.
                val newBundle = Bundle()
                newBundle.putSerializable("arg1", poi)
                marker.setExtra(newBundle)
            }
        }
    }

    /**
     * 自定义气泡样式 使用View
     */
    override fun createMarker(
        view: View,
        latLng: VehicleLatLng,
        anchorU: Float,
        anchorV: Float,
        zIndex: Float
    ): IVehicleMarker {
        // Wraps a view the caller has built; unlike the type-based overload, it sets latLng, takes
        // anchor and z-index straight from the arguments, and attaches no extra.
        return VehicleMarkerGD(map).run {
            create(
                VehicleMarkerOption().also {
                    // The view is turned into the icon here, so it must already hold its final
                    // content; later changes to it do not reach the marker.
                    it.icon = BitmapDescriptorFactory.fromView(view)
                    it.anchorU = anchorU
                    it.anchorV = anchorV
                    it.latLng = latLng
                    it.zIndex = zIndex
                })
        }
    }

    /**
     * 获取了poi信息的图钉
     */
    open fun buildBubbleOption(
        shortAddr: String,
        longAddr: String,
        cityName: String?,
        hideArrow: Boolean
    ): VehicleMarkerOption {
        val options = VehicleMarkerOption(
            anchorU = 0.5f,
            anchorV = 2f,
            zIndex = 7f
        )
        // Inflates with the constructor context, whereas the start and end options use
        // appContext().
        val view = LayoutInflater.from(context).inflate(R.layout.common_view_marker_window, null)
        // Addresses longer than 12 characters get a line break after the twelfth, so a
        // 15-character address shows as 12 characters, a new line, then 3; exactly 12 characters
        // stay on one line.
        val fomartAddress =
            if (shortAddr.length > 12) {
                StringBuilder(shortAddr).insert(12, "\n").toString()
            } else {
                shortAddr
            }
        // Long addresses also drop from text size 12 to 10, so the two lines fit the bubble.
        view.findViewById<TextView>(R.id.tvBubble)
            .apply {
                textSize =
                    if (shortAddr.length > 12) 10f else 12f
            }.text = fomartAddress
        view.findViewById<ImageView>(R.id.ivArrow).visible()
        if (cityName == null) {
            view.findViewById<TextView>(R.id.tvCity).gone()
        } else {
            view.findViewById<TextView>(R.id.tvCity).visible()
            view.findViewById<TextView>(R.id.tvCity).text = cityName
        }
        view.findViewById<ImageView>(R.id.ivArrow).visibility = if (hideArrow) View.VISIBLE else View.GONE
        options.icon = BitmapDescriptorFactory.fromView(view)
        // The anchor is set again after the icon: 1.8 for a two-line address instead of 2, which
        // keeps the point closer to the taller bubble.
        options.anchorV = if (shortAddr.length > 12) 1.8f else 2f

        return options
    }

    /**
     * 获取了poi信息的图钉，层级高于 buildBubbleOption
     */
    open fun buildBubbleOptionAlt(
        shortAddr: String,
        longAddr: String,
        cityName: String?,
        hideArrow: Boolean
    ): VehicleMarkerOption {
        // Same build as buildBubbleOption, including the 12-character break, text size and anchor
        // rules; only the z-index of 8 differs, so this bubble draws over one from
        // buildBubbleOption.
        val options = VehicleMarkerOption(
            anchorU = 0.5f,
            anchorV = 2f,
            zIndex = 8f
        )
        val view = LayoutInflater.from(context).inflate(R.layout.common_view_marker_window, null)
        val fomartAddress =
            if (shortAddr.length > 12) {
                StringBuilder(shortAddr).insert(12, "\n").toString()
            } else {
                shortAddr
            }
        view.findViewById<TextView>(R.id.tvBubble)
            .apply {
                textSize =
                    if (shortAddr.length > 12) 10f else 12f
            }.text = fomartAddress
        view.findViewById<ImageView>(R.id.ivArrow).visible()
        if (null == cityName) {
            view.findViewById<TextView>(R.id.tvCity).gone()
        } else {
            view.findViewById<TextView>(R.id.tvCity).visible()
            view.findViewById<TextView>(R.id.tvCity).text = cityName
        }
        view.findViewById<ImageView>(R.id.ivArrow).visibility = if (hideArrow) View.VISIBLE else View.GONE
        options.icon = BitmapDescriptorFactory.fromView(view)
        options.anchorV = if (shortAddr.length > 12) 1.8f else 2f

        return options
    }

    /**
     * 获取起点的 气泡 option
     */
    open fun buildStartPointOption(): VehicleMarkerOption {
        // Default start bubble from a fixed layout, inflated with appContext(); anchorV 0.73 puts
        // the point near the icon's lower part, and z-index 3 keeps it under the end bubble.
        val options = VehicleMarkerOption(
            anchorU = 0.5f,
            anchorV = 0.73f,
            zIndex = 3f
        )
        val view = LayoutInflater.from(appContext()).inflate(R.layout.common_view_start_point, null)
        options.icon = BitmapDescriptorFactory.fromView(view)

        return options
    }

    /**
     * 获取终点的 气泡 option
     */
    open fun buildEndPointOption(): VehicleMarkerOption {
        // Default end bubble, built like the start bubble from its own layout, with z-index 4 so
        // it draws over the start bubble when the two overlap.
        val options = VehicleMarkerOption(
            anchorU = 0.5f,
            anchorV = 0.73f,
            zIndex = 4f
        )
        val view = LayoutInflater.from(appContext()).inflate(R.layout.common_view_end_point, null)
        options.icon = BitmapDescriptorFactory.fromView(view)

        return options
    }
}
