/*
 * Shows a VIP reminder row. bindData turns "%s" placeholders in the text into coloured arguments,
 * styles the button by whether the VIP is already open, and makes the whole row clickable. A click
 * sends a tracking event and then opens jumpUrl in a web page when it is present. Exposure is
 * reported separately: the host calls pageInVipRemindTrack, which reports only when showVip is
 * set.
 */
package com.cytavel.userbundle.business.me.view

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.me.model.entity.MeVipInfo

class MeVipRemindView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        // Inflates the layout straight into this RelativeLayout, so bindData's findViewById calls
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.user_me_item_remind, this)
    }

    fun bindData(info: MeVipInfo) {
        findViewById<TextView>(R.id.tv_remind_content)?.let {
            setContentText(it, info)
            it.paint.isFakeBoldText = true
        }

        findViewById<TextView>(R.id.btnAction)?.let {
            it.paint.isFakeBoldText = true
            // openVip picks the button's label, text colour and background; the row's click
            // behaviour is the same either way.
            if (info.openVip) {
                it.text = "去使用"
                it.setTextColor(it.resources.getColor(R.color.user_text_color_6f2500))
                it.background = it.resources.getDrawable(R.drawable.shape_bg_6f2500_border_radius_12)
            } else {
                it.text = "去领取"
                it.setTextColor(it.resources.getColor(R.color.hmui_label_text_color_white))
                it.background = it.resources.getDrawable(R.drawable.shape_bg_ff2600_radius_12)
            }

        }

        // The listener covers the whole row, not just the button; the click event is sent even
        // when jumpUrl is null, and then no page opens.
        setOnClickListener {
            clickButtonVipRemindTrack(info)
            info.jumpUrl?.let {
                WebStarter.with(context)
                        .url(it)
                        .start()
            }
        }
    }

    private fun clickButtonVipRemindTrack(vipRemindInfo: MeVipInfo?) {
        vipRemindInfo?.let {
            val trackEvent = ClickButtonEvent(
                    "platform",
                    "app_myAccount",
                    "platform_opencard_entrance")
            HiUBT.getInstance().track(trackEvent)
        }
    }

    private fun setContentText(remindContentText: TextView, vipRemindInfo: MeVipInfo) {
        // With no format text the TextView keeps what it showed before, and defaultDesc is not
        // appended.
        if (vipRemindInfo.frontFormatDesc == null) {
            return
        }
        // Fill each "%s" with its argument and remember where the coloured part starts
        var colors: ArrayList<Pair<Int, String?>> = arrayListOf()
        var i = 0
        // Each pass fills the first remaining placeholder and records where it starts; it stops
        // when no "%s" is left or the argument or colour at i is missing. For example, "Save %s on
        // %s" with args ["5","rides"] gives starts 5 and 10. The filled text is written back into
        // info.frontFormatDesc, so binding the same object again finds no placeholders.
        while (vipRemindInfo.frontFormatDesc?.indexOf("%s") != -1
                && vipRemindInfo.frontFormatArgs?.getOrNull(i) != null
                && vipRemindInfo.frontFormatColour?.getOrNull(i) != null) {
            val startIndex = vipRemindInfo.frontFormatDesc?.indexOf("%s") ?: 0
            val desString = vipRemindInfo.frontFormatArgs?.get(i) ?: ""
            vipRemindInfo.frontFormatDesc = vipRemindInfo.frontFormatDesc?.replaceFirst("%s", desString)
            colors.add(Pair(startIndex, vipRemindInfo.frontFormatColour?.get(i)))
            i++
        }
        val spannableString = SpannableStringBuilder(vipRemindInfo.frontFormatDesc)
        var index = 0
        colors.forEach {
            val color = ForegroundColorSpan(Color.parseColor(it.second))
            val start = it.first
            // The end is the start plus the length of the matching argument, so the example above
            // colours 5..6 and 10..15.
            val end = start + (vipRemindInfo.frontFormatArgs?.get(index)?.length ?: 0)
            spannableString.setSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            index++

        }
        spannableString.append(vipRemindInfo.defaultDesc)
        remindContentText.setText(spannableString)
    }

    fun pageInVipRemindTrack(vipRemindInfo: MeVipInfo?) {
        vipRemindInfo?.let {
            if (vipRemindInfo.showVip) {
                val trackEvent = ExposeEvent("platform",
                        "app_myAccount",
                        "platform_opencard_entrance",
                        "platform_opencard_entrance",
                        1)
                HiUBT.getInstance().track(trackEvent)
            }
        }
    }

    fun pageOutVipRemindTrack(vipRemindInfo: MeVipInfo?) {

    }
}
