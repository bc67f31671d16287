/*
 * Binds EmergencyContact entries into rows of the given layout, filling in name and phone. It
 * registers the delete icon for the adapter's item-child click listener.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.EmergencyContact
import com.cytavel.majia.R

class EmergencyContactAdapter(layoutResId: Int, data: List<EmergencyContact>?) :
    BaseQuickAdapter<EmergencyContact, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder?, item: EmergencyContact?) {
        bindContact(helper, item)
    }

    protected fun bindContact(helper: BaseViewHolder?, contact: EmergencyContact?){
        contact?.run {
            helper?.setText(R.id.tv_contact_name, name)
            helper?.setText(R.id.tv_contact_phone, phone)
        }
        helper?.addOnClickListener(R.id.iv_delete)
        // The last remaining contact cannot be deleted
        helper?.setGone(R.id.iv_delete, mData.size > 1)
    }
}
