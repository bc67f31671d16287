/*
 * Binds the trip guarantee rows and passes the recording row's switch and timer taps to listeners
 * that the host sets. Each bind sets the title, content and icon, then shows either the status
 * label or the switch and chronometer, so a recycled row never keeps the other kind's views. The
 * switch state is read from SCAudioManager at bind time. It is checked only when the recorder is
 * running for this adapter's orderGuid.
 */
package com.cytavel.middle.securitycenter.adapter

import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.business.view.SwitchButton
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.net.result.GuaranteeEntry
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible

/**
 * The trip guarantee rows. A "SOUND_RECORD" row shows the recording switch (on while this order,
 * [orderGuid], is being recorded) and its timer; a tap on the timer asks for a retry. Other rows show their
 * status label.
 */
class SafeGuaranteeTopAdapter(layoutResId: Int, private val orderGuid: String) :
    BaseQuickAdapter<GuaranteeEntry, BaseViewHolder>(layoutResId) {

    /**
     * Receives the row's entry, the new checked state and the row's adapter position. It stays
     * null until a listener is set, and toggles are ignored until then.
     */
    private var switchListener: ((GuaranteeEntry, Boolean, Int) -> Unit)? = null
    private var retryListener: (() -> Unit)? = null

    fun setOnSwitchListener(listener: (GuaranteeEntry, Boolean, Int) -> Unit) {
        switchListener = listener
    }

    /**
     * Same as setOnSwitchListener; whichever of the two is called last wins.
     */
    fun setOnSwitchChangeListener(listener: (GuaranteeEntry, Boolean, Int) -> Unit) = setOnSwitchListener(listener)

    fun setOnRetryListener(listener: () -> Unit) {
        retryListener = listener
    }

    /** The view [viewId] of the row at [position], when that row is bound. */
    fun getViewByPosition(recyclerView: RecyclerView?, position: Int, viewId: Int): View? =
        recyclerView?.findViewHolderForLayoutPosition(position + headerLayoutCount)?.itemView?.findViewById(viewId)

    override fun convert(helper: BaseViewHolder, item: GuaranteeEntry) {
        helper.setText(R.id.tvTitle, item.itemName ?: item.title ?: "")
        helper.setText(R.id.tvContent, item.content ?: "")
        // The image is cleared when there is no icon, otherwise a recycled view would still show
        // the previous row's icon.
        helper.getView<ImageView>(R.id.ivIcon).let { iv ->
            if (item.icon.isNullOrEmpty()) iv.setImageDrawable(null) else Glide.with(mContext).load(item.icon).into(iv)
        }
        val label = helper.getView<TextView>(R.id.tvButton)
        val switch = helper.getView<SwitchButton>(R.id.record_detail_switch)
        val chronometer = helper.getView<Chronometer>(R.id.view_chronometer)
        if (item.itemId == "SOUND_RECORD") {
            label.gone()
            switch.visible()
            chronometer.visible()
            val recording = SCAudioManager.isRecording() && SCAudioManager.currentOrderGuid == orderGuid
            switch.setCheckedImmediatelyNoEvent(recording)
            // helper.adapterPosition is read when the switch changes, not at bind time, so it
            // follows moves made after binding.
            switch.setOnCheckedChangeListener { _, checked -> switchListener?.invoke(item, checked, helper.adapterPosition) }
            chronometer.setOnClickListener { retryListener?.invoke() }
        } else {
            label.visible()
            label.text = item.buttonLabel ?: ""
            switch.gone()
            chronometer.gone()
        }
    }
}
