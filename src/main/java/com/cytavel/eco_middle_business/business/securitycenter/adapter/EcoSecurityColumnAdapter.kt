/*
 * Binds a security-center column into a row with a title, a subtitle and an icon that Glide loads
 * from the item's URL. A null URL clears the icon, and a null item blanks both texts and clears
 * the icon, so a recycled row shows nothing from an earlier column.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.ColumnItem
import com.cytavel.majia.R

class EcoSecurityColumnAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_security_center_column) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindColumn(holder, item as ColumnItem?)
    }

    protected fun bindColumn(holder: BaseViewHolder?, column: ColumnItem?) {
        val tvTitle: TextView? = holder?.getView(R.id.tvColumnTitle)
        val tvSubtitle: TextView? = holder?.getView(R.id.tvColumnSubtitle)
        val ivColumnIcon: ImageView? = holder?.getView(R.id.ivColumnIcon)

        column?.let {
            tvTitle?.text = it.title
            tvSubtitle?.text = it.subHeader
            it.imageUrl?.let {
                // The !! throws if the row has no ivColumnIcon view, whereas the text views are
                // simply skipped when missing.
                Glide.with(mContext).load(it).into(ivColumnIcon!!)
            } ?: run {
                ivColumnIcon?.setImageDrawable(null)
            }
        } ?: run {
            tvTitle?.text = ""
            tvSubtitle?.text = ""
            ivColumnIcon?.setImageDrawable(null)
        }
    }
}
