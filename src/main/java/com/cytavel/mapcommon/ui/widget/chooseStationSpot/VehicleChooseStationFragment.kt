/*
 * Hosts the station spot picker view in a fragment and passes every setter through to it. The view
 * is found in onCreateView and kept in stationSpotView. Each forwarding method uses a safe call,
 * so calls made before the view exists change nothing and are not replayed later. selectedArea is
 * read fresh from the view on every access.
 */
package com.cytavel.mapcommon.ui.widget.chooseStationSpot

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.amap.pickupspot.AreaInfo
import com.cytavel.ads.ext.gone
import com.cytavel.majia.R
import com.cytavel.mapcommon.ui.widget.wheelview.listener.OnItemSelectedListener
import com.cytavel.support.kotlin.extensions.show

class VehicleChooseStationFragment : Fragment() {

    private var stationSpotView: VehicleChooseStationSpotView? = null

    /**
     * Each read copies the view's current selection into the backing field and returns it. Before
     * onCreateView, or before any selection is made, it yields null.
     */
    var selectedArea: AreaInfo? = null
        get() {
            val info = stationSpotView?.selectedArea
            field = info
            return field
        }
        private set

    /**
     * 隐藏车站点控件
     */
    fun hideStationAreaView() {
        stationSpotView?.gone()
    }

    /**
     * 显示车站点控件
     */
    fun showStationAreaView() {
        stationSpotView?.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_vehicle_choose_station, container, false)
        view.setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<VehicleChooseStationSpotView>(R.id.svChooseStationArea).setBackgroundColor(
            Color.TRANSPARENT
        )
        // 拦截触摸事件，避免穿透到下层
        view.findViewById<VehicleChooseStationSpotView>(R.id.svChooseStationArea)
            .setOnTouchListener { _, _ -> true }
        stationSpotView = view.findViewById(R.id.svChooseStationArea)
        return view
    }

    fun setCancelTextClick(clickListener: View.OnClickListener) {
        stationSpotView?.setCancelTextClick(clickListener)
    }

    fun setConfirmBackground(confirmBackgroundStyle: Int) {
        stationSpotView?.setConfirmBackground(confirmBackgroundStyle)
    }

    fun setConfirmTextClick(clickListener: View.OnClickListener) {
        stationSpotView?.setConfirmTextClick(clickListener)
    }

    /**
     * The view resets the wheel to the first item but keeps its earlier selectedArea, so call
     * setSelectArea afterwards to set an initial choice.
     */
    fun setData(areaList: List<AreaInfo>) {
        stationSpotView?.setData(areaList)
    }

    /**
     * This does nothing until setData has supplied a non-empty list, and an index outside that
     * list throws.
     */
    fun setSelectArea(index: Int) {
        stationSpotView?.setSelectedArea(index)
    }

    fun setStationName(stationName: String) {
        stationSpotView?.setStationName(stationName)
    }

    fun setWheelViewItemSelectedListener(listener: OnItemSelectedListener) {
        stationSpotView?.setWheelViewItemSelectedListener(listener)
    }
}
