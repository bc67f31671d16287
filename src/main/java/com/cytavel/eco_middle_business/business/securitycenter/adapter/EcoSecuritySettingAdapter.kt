/*
 * Binds each SettingItem into one row of the security-center settings list, and BaseQuickAdapter
 * calls convert for every row it shows, which passes the row's holder and item to bindSettingItem.
 * Rows are reused, so each check below sets its view in both branches; otherwise a row would keep
 * the text, icon or visibility of the item bound before it.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.SettingItem
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible

class EcoSecuritySettingAdapter :
    BaseQuickAdapter<SettingItem, BaseViewHolder>(R.layout.eco_item_security_center_setting){

    override fun convert(helper: BaseViewHolder?, item: SettingItem?) {
        bindSettingItem(helper, item)
    }

    /**
     * Looks up the views once per bind, and every later write goes through safe calls. A null item
     * takes the final branch, which blanks the title, subtitle text, icon and label and hides
     * ivOn.
     */
    protected fun bindSettingItem(helper: BaseViewHolder?, item: SettingItem?){
        val ivIcon = helper?.getView<ImageView>(R.id.ivIcon)
        val tvTitle = helper?.getView<TextView>(R.id.tvTitle)
        val tvSubtitle = helper?.getView<TextView>(R.id.tvSubtitle)
        val tvLabel = helper?.getView<TextView>(R.id.tvLabel)
        val ivOn = helper?.getView<View>(R.id.ivOn)
        val viewDivider = helper?.getView<View>(R.id.viewDivider)

        // The first row has no divider above it
        if (helper?.adapterPosition == 0){
            viewDivider?.gone()
        } else {
            viewDivider?.visible()
        }

        item?.run {
            tvTitle?.text = title
            // The subtitle is shown only when subHeader has visible text. A null, empty or
            // whitespace-only value makes it gone, so its space collapses.
            subHeader.takeUnless { it.isNullOrBlank() }?.let {
                tvSubtitle?.visible()
                tvSubtitle?.text = subHeader
            } ?: tvSubtitle?.gone()

            // Without a tagUrl the icon is cleared instead of loaded, so a reused row does not
            // show the image of an earlier item.
            tagUrl?.let { tagUrl ->
                Glide.with(mContext).load(tagUrl).into(ivIcon!!)
            } ?: ivIcon?.run {
                setImageDrawable(null)
            }

            // Status 1 shows ivOn and gives the label the eco_common_color_31c751 colour, and any
            // other status hides ivOn and uses eco_common_color_999999. Types 1 and 2 take fixed
            // label strings, so type 2 with status 1 shows eco_common_has_set, while other types
            // show the item's own label.
            if (status == 1){
                ivOn?.visible()
                tvLabel?.run {
                    text = when(type){
                        1,2 -> {
                            context.getString(R.string.eco_common_has_set)
                        }
                        else -> {
                            label
                        }
                    }
                    setTextColor(context.resources.getColor(R.color.eco_common_color_31c751))
                }
            } else {
                ivOn?.gone()
                tvLabel?.run {
                    text = when(type){
                        1,2 -> {
                            context.getString(R.string.eco_common_goto_set)
                        }
                        else -> {
                            label
                        }
                    }
                    setTextColor(context.resources.getColor(R.color.eco_common_color_999999))
                }
            }
        } ?: run {
            tvTitle?.text = ""
            tvSubtitle?.text = ""
            ivIcon?.run {
                setImageDrawable(null)
            }
            tvLabel?.text = ""
            ivOn?.gone()
        }
    }
}
