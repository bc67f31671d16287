/*
 * Binds one driver certificate into a row: an icon from a URL, main and sub titles, a status tag
 * and a status description. The whole bind runs inside holder and entity scopes, so a null holder
 * or a null entity leaves the row unchanged; only a missing icon URL clears the image.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertEntity
import com.cytavel.eco_middle_business.util.loadImageUrl
import com.cytavel.majia.R

class EcoSecurityDriverCertAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_security_center_driver_cert) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindCert(holder, item as DriverCertEntity?)
    }

    protected fun bindCert(holder: BaseViewHolder?, entity: DriverCertEntity?) {
        holder?.run {
            val iconView = getView<ImageView>(R.id.ivIcon)
            val titleView = getView<TextView>(R.id.tvTitle)
            val subTitleView = getView<TextView>(R.id.tvSubtitle)
            val labelView = getView<TextView>(R.id.tvTag)
            val descView = getView<TextView>(R.id.tvDesc)

            entity?.run {
                // Inside the entity's run block, icon, mainTitle, subTitle, status and statusDesc
                // resolve to the entity's properties, while the names ending in View are the
                // holder's views read above.
                icon?.let {
                    iconView?.loadImageUrl(it)
                } ?: run {
                    iconView.setImageDrawable(null)
                }

                titleView?.text = mainTitle
                subTitleView?.text = subTitle
                labelView?.text = status
                descView?.text = statusDesc
            }
        }
    }
}
