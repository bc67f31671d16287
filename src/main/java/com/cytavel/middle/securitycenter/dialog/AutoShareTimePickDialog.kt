/*
 * Lets the user pick a daily time range for automatic sharing on three wheels: start, a fixed "到"
 * separator, and end. The range passed to newInstance is read back in onCreate and sets the first
 * wheel positions in onViewCreated. Each selection overwrites startTime or endTime. Confirm
 * reports the pair through onTimeSelected, or drops it if that is null.
 */
package com.cytavel.middle.securitycenter.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.cytavel.majia.R
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoArrayWheelAdapter
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible

class AutoShareTimePickDialog : SCBaseDialog() {

    /**
     * Set by the caller rather than stored in the arguments, so a dialog the system recreates
     * comes back with this null.
     */
    var onTimeSelected: ((start: String, end: String) -> Unit)? = null

    private var startTime = ""
    private var endTime = ""

    override fun getLayoutId(): Int =
        R.layout.dialog_sc_auto_share_pick_time

    override val isBottomSheetMode: Boolean
        get() = true

    override fun onExtraSetup() {

    }

    override fun getTheme(): Int {
        return R.style.sc_dialog_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to 00:00 for both ends, which the confirm step then reports
        // as the whole day.
        startTime = arguments?.getString(START_TIME_KEY) ?: "00:00"
        endTime = arguments?.getString(END_TIME_KEY) ?: "00:00"
    }

    override fun onResume() {
        super.onResume()
        setBottomSheetTouchCancelable()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val startItems = arrayListOf<String>().apply {
            hostActivity.resources.getStringArray(R.array.sc_auto_share_hour).forEach {
                add(it)
            }
            // Extra item after all the hour strings; its index is startItems.size - 1, the index
            // that onStartItemSelected checks.
            add("全天开启")
        }
        val middleItems = arrayListOf<String>().apply {
            add("到")
        }
        val endItems = arrayListOf<String>().apply {
            hostActivity.resources.getStringArray(R.array.sc_auto_share_hour).forEach {
                add(it)
            }
            // Only the end wheel gets 24:00, so with n hour strings both wheels hold n + 1 items
            // but differ in the last one.
            add("24:00")
        }

        // indexOf gives -1 when the passed time is not one of the wheel's strings.
        val startIndex = startItems.indexOf(startTime)
        val endIndex = endItems.indexOf(endTime)

        v.findViewById<WheelView>(R.id.startWheel).setTextSize(17f)
        v.findViewById<WheelView>(R.id.middleWheel).setTextSize(17f)
        v.findViewById<WheelView>(R.id.endWheel).setTextSize(17f)

        v.findViewById<WheelView>(R.id.startWheel).setLineSpacingMultiplier(2.2f)
        v.findViewById<WheelView>(R.id.middleWheel).setLineSpacingMultiplier(2.2f)
        v.findViewById<WheelView>(R.id.endWheel).setLineSpacingMultiplier(2.2f)

        v.findViewById<WheelView>(R.id.startWheel).setCyclic(false)
        v.findViewById<WheelView>(R.id.middleWheel).setCyclic(false)
        v.findViewById<WheelView>(R.id.endWheel).setCyclic(false)

        v.findViewById<WheelView>(R.id.startWheel).adapter = EcoArrayWheelAdapter(startItems)
        v.findViewById<WheelView>(R.id.middleWheel).adapter = EcoArrayWheelAdapter(middleItems)
        v.findViewById<WheelView>(R.id.endWheel).adapter = EcoArrayWheelAdapter(endItems)

        v.findViewById<WheelView>(R.id.startWheel).currentItem = startIndex
        v.findViewById<WheelView>(R.id.endWheel).currentItem = endIndex

        v.findViewById<WheelView>(R.id.startWheel).setOnItemSelectedListener {
            onStartItemSelected(startItems, it)
        }
        v.findViewById<WheelView>(R.id.endWheel).setOnItemSelectedListener {
            onEndItemSelected(endItems, it)
        }

        setupButtons()
    }

    private fun onStartItemSelected(startItems: ArrayList<String>, index: Int) {
        // Both wheels are shown or hidden only while the dialog's view can still be found.
        if (view?.findViewById<WheelView?>(R.id.middleWheel) != null) {
            // The last start item means "all day", so the end time wheels are hidden
            if (index == startItems.size - 1) {
                view?.findViewById<View>(R.id.middleWheel)?.gone()
                view?.findViewById<View>(R.id.endWheel)?.gone()
            } else {
                view?.findViewById<View>(R.id.middleWheel)?.visible()
                view?.findViewById<View>(R.id.endWheel)?.visible()
            }
        }
        // Stored whatever the index, so an all-day pick leaves startTime equal to the all-day
        // label that onConfirmClicked checks.
        startTime = startItems[index]
    }

    private fun onEndItemSelected(endItems: ArrayList<String>, index: Int) {
        endTime = endItems[index]
    }

    private fun setupButtons() {
        view!!.findViewById<TextView>(R.id.tvAdd).setOnClickListener { onConfirmClicked(it) }
        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener { onCancelClicked(it) }
    }

    private fun onCancelClicked(view: View) {
        super.dismiss()
    }

    private fun onConfirmClicked(view: View) {
        // "All day" or an empty range is reported as the whole day
        if (startTime == "全天开启" || startTime == endTime) {
            // For example, both wheels at 00:00, as with no arguments, report 00:00 to 24:00.
            onTimeSelected?.invoke("00:00", "24:00")
        } else {
            // endTime keeps its last value while the end wheel is hidden, but an all-day start
            // never reaches this branch.
            onTimeSelected?.invoke(startTime, endTime)
        }
        super.dismiss()
    }

    companion object {
        private const val START_TIME_KEY = "start_time"
        private const val END_TIME_KEY = "end_time"

        /**
         * Both times travel in the arguments Bundle and outlive recreation of the dialog; onCreate
         * reads them back under the same keys.
         */
        fun newInstance(startTime: String, endTime: String): AutoShareTimePickDialog {
            return AutoShareTimePickDialog().apply {
                arguments = Bundle().apply {
                    putString(START_TIME_KEY, startTime)
                    putString(END_TIME_KEY, endTime)
                }
            }
        }
    }
}
