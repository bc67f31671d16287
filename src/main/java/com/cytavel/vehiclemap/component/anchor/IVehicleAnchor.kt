/*
 * The contract for the map-centre anchor: its biz type, the bubble container and margin, the
 * arrow, and loading start and stop. showBubble comes in a CharSequence form and a String form;
 * the String form defaults desc to null.
 */
package com.cytavel.vehiclemap.component.anchor

import android.view.View
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 地图中心锚点：气泡、加载动画与当前选中的兴趣点
 */
interface IVehicleAnchor {

    fun getBizType(): String

    fun setBizType(type: String)

    fun getBubbleContainer(): View?

    /** 气泡与锚点的间距（dp） */
    fun getBubbleMargin(): Int

    fun getVehiclePoi(): VehiclePoi?

    fun setVehiclePoi(poi: VehiclePoi?)

    fun setArrowVisible(visible: Boolean)

    fun showBubble(text: CharSequence, desc: CharSequence?)

    fun showBubble(text: String, desc: String? = null)

    fun hideBubble()

    fun startLoading()

    fun stopLoading()
}
