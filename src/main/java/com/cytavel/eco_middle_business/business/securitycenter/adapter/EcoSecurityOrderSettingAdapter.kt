/*
 * Binds one order safety setting into a row with its name, a status label and an on indicator.
 * isStatusOn picks one of two states: on shows the indicator with a green label, off hides it with
 * a grey label. For setting types 1 and 2 the label is a fixed has-set or go-to-set string, and
 * other types show the setting's own statusLabel. A null item blanks both texts and hides the
 * indicator.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.SecurityOrderSettings
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show

class EcoSecurityOrderSettingAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_security_center_order_setting_item) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindSetting(holder, item as SecurityOrderSettings?)
    }

    protected fun bindSetting(holder: BaseViewHolder?, settings: SecurityOrderSettings?) {
        val tvTitle: TextView? = holder?.getView(R.id.tvTitle)
        val tvLabel: TextView? = holder?.getView(R.id.tvLabel)
        val ivOn: View? = holder?.getView(R.id.ivOn)
        settings?.run {
            tvTitle?.text = name
            when {
                isStatusOn -> {
                    ivOn?.show()
                    // Inside this run block, text, context and setTextColor refer to the label
                    // view, while statusLabel still comes from the settings, since TextView has no
                    // member of that name.
                    tvLabel?.run {
                        // Types 1 and 2 show a fixed label instead of the status label
                        text = when (settings?.type) {
                            1,
                            2 -> {
                                context.getString(R.string.eco_common_has_set)
                            }
                            else -> {
                                statusLabel
                            }
                        }
                        // Both branches set the colour on every bind, so a recycled row never
                        // keeps the other state's colour.
                        setTextColor(context.resources.getColor(R.color.eco_common_color_31c751))
                    }
                }
                else -> {
                    ivOn?.hide()
                    tvLabel?.run {
                        // Example: type 1 that is off reads as go-to-set, while type 5 that is off
                        // shows its own statusLabel, in grey either way.
                        text = when (settings?.type) {
                            1,
                            2 -> {
                                context.getString(R.string.eco_common_goto_set)
                            }
                            else -> {
                                statusLabel
                            }
                        }
                        setTextColor(context.resources.getColor(R.color.eco_common_color_999999))
                    }
                }
            }
        } ?: run {
            tvTitle?.text = ""
            tvLabel?.text = ""
            ivOn?.hide()
        }
    }
}
