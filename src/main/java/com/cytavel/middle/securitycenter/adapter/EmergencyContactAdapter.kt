package com.cytavel.middle.securitycenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.entity.EmergencyContact

/**
 * One row a contact: name, phone and a delete button, which reports to the item child click
 * listener.
 */
class EmergencyContactAdapter(layoutResId: Int, data: List<EmergencyContact>?) :
    BaseQuickAdapter<EmergencyContact, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: EmergencyContact?) {
        helper.getView<TextView>(R.id.tv_contact_name).text = item?.name
        helper.getView<TextView>(R.id.tv_contact_phone).text = item?.phone
        helper.addOnClickListener(R.id.iv_delete)
    }
}
