/*
 * Bottom-sheet dialog that lets the user pick a start and end time for auto sharing on three
 * wheels and reports the pair through onTimeSelected. newInstance puts the initial times into the
 * arguments, onCreate reads them back, and onViewCreated fills the wheels and positions them on
 * those times. Wheel listeners then overwrite startTime and endTime, and confirm reads those
 * fields, normalizes them and calls the callback before dismissing. The caller has to set
 * onTimeSelected before confirm, because a null callback still dismisses but reports nothing.
 */
package com.cytavel.eco_middle_business.business.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.contrarywind.view.WheelView
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoArrayWheelAdapter
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class EcoAutoShareTimePickDialog : VehicleBaseDialog() {

    /**
     * Called once per confirm with the chosen start and end. An all-day or zero-length choice
     * arrives as "00:00" and "24:00".
     */
    var onTimeSelected: ((startTime: String, endTime: String) -> Unit)? = null

    /**
     * Current selection, seeded from the arguments and replaced on each wheel change; confirm
     * reads these fields, not the wheels.
     */
    private var startTime: String = ""
    private var endTime: String = ""

    companion object {
        fun newInstance(startTime: String, endTime: String): EcoAutoShareTimePickDialog {
            val args = Bundle()
            val fragment = EcoAutoShareTimePickDialog()
            args.putString(START_TIME_KEY, startTime)
            args.putString(END_TIME_KEY, endTime)
            fragment.arguments = args
            return fragment
        }

        private const val START_TIME_KEY = "start_time"
        private const val END_TIME_KEY = "end_time"
    }

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_auto_share_pick_time
    }

    override fun useBottomSheet(): Boolean {
        return true
    }

    override fun getTheme(): Int {
        return R.style.eco_dialog_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to "00:00", so a dialog created without newInstance starts
        // both times there.
        startTime = arguments?.getString(START_TIME_KEY) ?: "00:00"
        endTime = arguments?.getString(END_TIME_KEY) ?: "00:00"
    }

    override fun onResume() {
        super.onResume()
        setBottomSheetTouchCancelable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The start list is the hour entries plus a trailing all-day entry, and the end list is
        // the same hours plus "24:00". So only the start side can choose all day and only the end
        // side can choose "24:00".
        val leftItems: ArrayList<String> = ArrayList<String>().apply {
            addAll(requireActivity().resources.getStringArray(R.array.eco_auto_share_hour))
            add("全天开启")
        }

        // The middle wheel holds one fixed entry and gets no listener, so it never changes any
        // state.
        val midItems: ArrayList<String> = ArrayList<String>().apply {
            add("到")
        }

        val rightItems: ArrayList<String> = ArrayList<String>().apply {
            addAll(requireActivity().resources.getStringArray(R.array.eco_auto_share_hour))
            add("24:00")
        }

        // indexOf matches the stored strings exactly, so each wheel opens on the entry equal to
        // the passed time.
        val startIndex = leftItems.indexOf(startTime)
        val endIndex = rightItems.indexOf(endTime)

        // All three wheels get the same text size and line spacing. Because none is cyclic,
        // scrolling stops at the ends of each list instead of wrapping around.
        getView()?.findViewById<WheelView>(R.id.startWheel)!!.setTextSize(17.0f)
        getView()?.findViewById<WheelView>(R.id.middleWheel)!!.setTextSize(17.0f)
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.setTextSize(17.0f)
        getView()?.findViewById<WheelView>(R.id.startWheel)!!.setLineSpacingMultiplier(2.2f)
        getView()?.findViewById<WheelView>(R.id.middleWheel)!!.setLineSpacingMultiplier(2.2f)
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.setLineSpacingMultiplier(2.2f)
        getView()?.findViewById<WheelView>(R.id.startWheel)!!.setCyclic(false)
        getView()?.findViewById<WheelView>(R.id.middleWheel)!!.setCyclic(false)
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.setCyclic(false)

        getView()?.findViewById<WheelView>(R.id.startWheel)!!.adapter = EcoArrayWheelAdapter(leftItems)
        getView()?.findViewById<WheelView>(R.id.middleWheel)!!.adapter = EcoArrayWheelAdapter(midItems)
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.adapter = EcoArrayWheelAdapter(rightItems)
        getView()?.findViewById<WheelView>(R.id.startWheel)!!.currentItem = startIndex
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.currentItem = endIndex
        getView()?.findViewById<WheelView>(R.id.startWheel)!!.setOnItemSelectedListener {
            onStartItemSelected(leftItems, it)
        }
        getView()?.findViewById<WheelView>(R.id.endWheel)!!.setOnItemSelectedListener {
            onEndItemSelected(rightItems, it)
        }

        bindClickListeners()
    }

    private fun onEndItemSelected(items: ArrayList<String>, index: Int) {
        // Only records the value; the all-day and equal-time cases are resolved later in
        // onConfirmClicked.
        endTime = items[index]
    }

    private fun onStartItemSelected(items: ArrayList<String>, index: Int) {
        if (getView()?.findViewById<WheelView>(R.id.middleWheel) != null) {
            // The last start entry means "all day", so no end time is needed
            if (index == items.size - 1) {
                getView()?.findViewById<View>(R.id.middleWheel)!!.invisible()
                getView()?.findViewById<View>(R.id.endWheel)!!.invisible()
            } else {
                getView()?.findViewById<View>(R.id.middleWheel)!!.visible()
                getView()?.findViewById<View>(R.id.endWheel)!!.visible()
            }
        }
        // startTime is updated whether or not the wheels were hidden, so hiding them changes only
        // the display, and the end wheel keeps its last value.
        startTime = items[index]
    }

    private fun bindClickListeners() {
        getView()?.findViewById<TextView>(R.id.tvAdd)!!.setOnClickListener {
            onConfirmClicked(it)
        }
        getView()?.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            onCloseClicked(it)
        }
    }


    private fun onCloseClicked(view: View) {
        // Closing dismisses without calling onTimeSelected, so the caller receives no times.
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        // The all-day entry and a zero-length range both become the full day. For example, start
        // "08:00" with end "08:00" reports "00:00" to "24:00", while "08:00" to "18:00" passes
        // through unchanged.
        if (startTime == "全天开启" || startTime == endTime){
            onTimeSelected?.invoke("00:00", "24:00")
        } else {
            onTimeSelected?.invoke(startTime, endTime)
        }
        dismiss()
    }
}
