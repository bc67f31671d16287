/*
 * Binds each tip string into its row's tvTip text; a null item shows as empty text.
 */
package com.cytavel.middle.securitycenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R

/** The trip safety tips, one line each. */
class SafeGuaranteeTipListAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tvTip, item ?: "")
    }
}
