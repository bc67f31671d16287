/*
 * Lists daily tasks, where each row shows an icon, name, award text, an optional colored progress
 * count and an action button. convert hands every row to bindTask, which sets or clears each view
 * in both branches because rows are recycled. A button click sends a ClickButtonEvent to HiUBT
 * first. It then opens the task's androidActionUrl through RouterWebHelper, skipping the open when
 * the URL is null.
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
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.DailyTasksEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.utils.RouterWebHelper
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show

class VipDailyTasksAdapter : BaseQuickAdapter<DailyTasksEntity, BaseViewHolder>(
    R.layout.vip_recycler_item_daily_tasks
) {


    override fun convert(helper: BaseViewHolder, item: DailyTasksEntity) {
        bindTask(helper, item)
    }

    /**
     * Looks up each child with findViewById on every bind, so the layout must contain missionIv,
     * titleTv, growCountTv, progressTv and taskStatusTv.
     */
    private fun bindTask(helper: BaseViewHolder, item: DailyTasksEntity) {
        val itemView = helper.itemView
        val taskIcon = item.taskIcon
        // With no icon, the image view is cleared, so a recycled row does not show the
        // previous task's icon.
        if (null != taskIcon) {
            // The icon is loaded with CIRCLE_CORP scaling through the image loader's
            // ImageRequestStrategy builder.
            itemView.findViewById<ImageView>(R.id.missionIv).loadImage(ImageRequestStrategy.Builder(taskIcon).withScale(Config.SCALE.CIRCLE_CORP).build())
        } else {
            itemView.findViewById<ImageView>(R.id.missionIv).setImageDrawable(null)
        }
        itemView.findViewById<TextView>(R.id.titleTv).text = item.taskName

        itemView.findViewById<TextView>(R.id.growCountTv).text = item.awardDesc

        // The progress text is built only when isShowProgress holds; otherwise the view is hidden
        // and emptied so recycled rows do not keep an old count.
        if (item.isShowProgress) {
            itemView.findViewById<TextView>(R.id.progressTv).show()
            // The span covers the whole completed count. For "3/5" "3" is colored, and for "12/20"
            // the "12".
            val progressSpannable = SpannableString("${item.completeNum}/${item.needNum}")
            progressSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        mContext,
                        R.color.user_color_d8903c
                    )
                ), 0, "${item.completeNum}".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.progressTv).text = progressSpannable
        } else {
            itemView.findViewById<TextView>(R.id.progressTv).hide()
            itemView.findViewById<TextView>(R.id.progressTv).text = ""
        }

        // actionNameWithDefault gives the button label, and isTaskClickable decides whether the
        // button is enabled; a disabled View does not perform its click, so neither the tracking
        // nor the navigation runs.
        itemView.findViewById<TextView>(R.id.taskStatusTv).text = item.actionNameWithDefault
        itemView.findViewById<TextView>(R.id.taskStatusTv).isEnabled = item.isTaskClickable
        // The listener is set again on each bind, replacing the previous row's listener, so it
        // always reads the item bound last.
        itemView.findViewById<TextView>(R.id.taskStatusTv).setOnClickListener {
            HiUBT.getInstance()
                .track(
                    ClickButtonEvent(
                        "平台",
                        "APP_我的_会员中心首页新",
                        "APP_我的_会员中心首页新_成长任务去完成"
                    ).apply {
                        // The raw actionName, not the defaulted label, goes into the event's
                        // business info.
                        putBusinessInfo("任务类型", item.actionName)
                    }
                )
            // router连接打开页面
            item.androidActionUrl?.let { androidActionUrl ->
                RouterWebHelper.openUrl(it.context, androidActionUrl)
            }
        }
    }

}
