/*
 * Lists surprise tasks, where bindTask sets the icon, name, award text, button label and enabled
 * state, then styles the button by taskProgress. Codes 0, 1 and 2 register the button with
 * addOnClickListener, so taps go to the adapter's item-child click listener and not to a handler
 * here. Codes 1 and 2 also show a tip built by formatRemainingTime from an end time, read as epoch
 * milliseconds. Codes 0 and 3 hide that tip.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DateTimeUtils
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.SurpriseTasksEntity
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show

class VipSurpriseTasksAdapter : BaseQuickAdapter<SurpriseTasksEntity, BaseViewHolder>(
    R.layout.vip_recycler_item_surprise_tasks
) {


    override fun convert(helper: BaseViewHolder, item: SurpriseTasksEntity) {
        bindTask(helper, item)
    }

    /**
     * endTime is compared with System.currentTimeMillis, so it must be in epoch milliseconds.
     */
    private fun formatRemainingTime(endTime: Long): SpannableString {
        val now = System.currentTimeMillis()
        // Once the current time has passed endTime, a fixed expired message without any color span
        // is returned.
        val colorDesc = if (now > endTime) SpannableString("任务已经失效") else {
            // Integer division truncates to whole minutes: 150,000 ms left gives 2, and 30,000 ms
            // gives 0.
            val min = (endTime - now) / 1000 / 60
            // A zero result is raised to 1, so time under a minute, or exactly at endTime, is
            // never shown as zero minutes.
            val timeStr = (DateTimeUtils.formatMinutes(if (min == 0L) 1L else min))
            val str = SpannableString("还剩${timeStr}失效")
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.user_color_ff5b38))
            // The color covers the first occurrence of timeStr inside the built string, from its
            // start to its end. With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start
            // would take the color.
            str.setSpan(colorSpan, str.indexOf(timeStr), str.indexOf(timeStr) + timeStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            str
        }
        return colorDesc
    }

    private fun bindTask(helper: BaseViewHolder, item: SurpriseTasksEntity) {
        val itemView = helper.itemView
        val taskIcon = item.taskIcon
        // With no icon, the image is cleared so a recycled row does not keep another task's icon.
        if (null != taskIcon) {
            itemView.findViewById<ImageView>(R.id.missionIv).loadImage(ImageRequestStrategy.Builder(taskIcon).withScale(Config.SCALE.CIRCLE_CORP).build())
        } else {
            itemView.findViewById<ImageView>(R.id.missionIv).setImageDrawable(null)
        }
        itemView.findViewById<TextView>(R.id.titleTv).text = item.taskName

        itemView.findViewById<TextView>(R.id.growCountTv).text = item.awardDesc

        // isTaskClickable sets the enabled state for every progress code, including 3, which
        // registers no child click.
        itemView.findViewById<TextView>(R.id.taskStatusTv).text = item.actionNameWithDefault
        itemView.findViewById<TextView>(R.id.taskStatusTv).isEnabled = item.isTaskClickable
        // Each branch sets both the text color and the background drawable, so the button shows
        // the look of the current code even in a recycled row.
        when (item.taskProgress) {
            0 -> {
                itemView.findViewById<TextView>(R.id.taskStatusTv).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_W
                    )
                )
                itemView.findViewById<TextView>(R.id.taskStatusTv).setBackgroundResource(R.drawable.vip_text_surprise_task_status_receive)
                // After this branch the code falls through to hide actionTipTv, so code 0 shows no
                // remaining-time tip.
                helper.addOnClickListener(R.id.taskStatusTv)
            }
            1 -> {
                itemView.findViewById<TextView>(R.id.taskStatusTv).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.user_color_e6b363
                    )
                )
                itemView.findViewById<TextView>(R.id.taskStatusTv).setBackgroundResource(R.drawable.vip_text_surprise_task_status_go)
                helper.addOnClickListener(R.id.taskStatusTv)
                itemView.findViewById<TextView>(R.id.actionTipTv).show()
                // A missing end date leaves the tip shown with its text cleared.
                itemView.findViewById<TextView>(R.id.actionTipTv).text = item.taskEndDate?.let { formatRemainingTime(it.toLong()) } ?: ""
                // The early return skips the hide below, so the tip just shown stays visible.
                return
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.taskStatusTv).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_W
                    )
                )
                itemView.findViewById<TextView>(R.id.taskStatusTv).setBackgroundResource(R.drawable.vip_text_surprise_task_status_reward)
                helper.addOnClickListener(R.id.taskStatusTv)

                itemView.findViewById<TextView>(R.id.actionTipTv).show()
                // Code 2 counts down to pickAwardEndDate instead of taskEndDate, and a null value
                // also leaves the shown tip empty.
                itemView.findViewById<TextView>(R.id.actionTipTv).text = item.pickAwardEndDate?.let { formatRemainingTime(it.toLong()) } ?: ""
                return
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.taskStatusTv).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_b2b2b8
                    )
                )
                // Code 3 registers no child click and then falls through to hide the tip.
                itemView.findViewById<TextView>(R.id.taskStatusTv).setBackgroundResource(R.drawable.vip_text_surprise_task_status_finish)
            }
            else -> return
        }

        // Only codes 0 and 3 reach this line, because codes 1 and 2 and any other value return
        // earlier.
        itemView.findViewById<TextView>(R.id.actionTipTv).hide()
    }

}
