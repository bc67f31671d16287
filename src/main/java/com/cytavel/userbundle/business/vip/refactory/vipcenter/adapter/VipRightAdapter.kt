/*
 * Shows VIP rights as an icon with a name and an optional badge. Items flagged polymerize become a
 * fixed "more" cell. The hideBadge constructor flag suppresses every badge this adapter binds.
 * filterTag is only stored and returned and plays no part in binding. convert hands each row to
 * bindProperty.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.imageloader.ImageRequestStrategy
import com.cytavel.imageloader.loadImage
import com.cytavel.imageloader.constant.Config
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getString
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity

/**
 * hideBadge defaults to false, so badges appear unless a caller passes true.
 */
class VipRightAdapter(private val hideBadge: Boolean = false) : BaseQuickAdapter<PropertyEntity, BaseViewHolder>(
    R.layout.vip_recycler_item_right
) {

    /**
     * Holds whatever setFilterTag last received, null until then; getFilterTag returns it
     * unchanged.
     */
    private var filterTag: String? = null

    fun setFilterTag(tag: String?) {
        this.filterTag = tag
    }

    fun getFilterTag() = filterTag

    fun isHideBadge() = hideBadge

    override fun convert(helper: BaseViewHolder, item: PropertyEntity) {
        bindProperty(helper, item)
    }

    private fun bindProperty(helper: BaseViewHolder, item: PropertyEntity) {
        val itemView = helper.itemView
        // A polymerize item ignores its own fields: the badge is hidden, and the icon and text are
        // the fixed more-equity drawable and string.
        if (item.polymerize) {
            itemView.findViewById<TextView>(R.id.badgeTv).visibility = View.GONE

            itemView.findViewById<ImageView>(R.id.rightIv).loadImage(R.drawable.vip_icon_more)
            itemView.findViewById<TextView>(R.id.contentTv).text = itemView.findViewById<TextView>(R.id.contentTv).getString(R.string.vip_equity_more)
        } else {

            // The badge is shown only when all four hold: a non-empty badgeTitle, hasGift(), the
            // gift not yet taken, and hideBadge false. If any one fails, for example a taken gift,
            // the badge is GONE.
            itemView.findViewById<TextView>(R.id.badgeTv).visibility = if (!TextUtils.isEmpty(item.badgeTitle) && item.hasGift() && !item.isGiftTaken && !isHideBadge()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The text is set even when the badge is hidden, so the view always carries the
            // current item's title.
            itemView.findViewById<TextView>(R.id.badgeTv).text = item.badgeTitle

            // Locked items always get the lock icon. Unlocked items without propActiveIcon show
            // no icon in rightIv.
            if (!item.isLock) {
                // Clearing first keeps a recycled row from showing the previous item's icon when
                // propActiveIcon is null.
                itemView.findViewById<ImageView>(R.id.rightIv).setImageDrawable(null)
                item.propActiveIcon?.let {
                    itemView.findViewById<ImageView>(R.id.rightIv).loadImage(ImageRequestStrategy.Builder(it).withScale(Config.SCALE.CIRCLE_CORP).build())
                }
            } else {
                itemView.findViewById<ImageView>(R.id.rightIv).loadImage(R.drawable.vip_icon_prop_lock)
            }
            itemView.findViewById<TextView>(R.id.contentTv).text = item.propName
        }
    }
}
