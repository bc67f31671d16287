/*
 * Binds each OptionItem to a sn_question_view row for BaseQuickAdapter. convert hands off to
 * bindOption, which writes the option name and uses hasCheck to choose the text colour and the
 * checkbox image. The context constructor parameter is never used; colours are read through the
 * adapter's mContext.
 */
package com.rentatix.sinan.view.problemcheck

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.majia.R
import com.rentatix.sinan.view.problemcheck.model.OptionItem

class SNProblemCheckAdapter(context: Context, data: List<OptionItem>) : BaseQuickAdapter<OptionItem, BaseViewHolder>(
    R.layout.sn_question_view, data,
) {
    override fun convert(helper: BaseViewHolder?, item: OptionItem) {
        bindOption(helper,item)

    }

    protected fun bindOption(helper: BaseViewHolder?, item: OptionItem){
        // helper is nullable, so if it is null every lookup gives null and the row is left
        // unchanged.
        val tvQuestionContent = helper?.getView<TextView>(R.id.tv_question_content)
        val ivCheckbox = helper?.getView<ImageView>(R.id.img_question_checkbox)
        tvQuestionContent?.text = item.optionName
        // A checked item gets dark text and the selected checkbox drawable, and an unchecked item
        // gets grey text and the unselected drawable.
        if (item.hasCheck){
            tvQuestionContent?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff333333))
        }else{
            tvQuestionContent?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff999999))
        }

        ivCheckbox?.setImageResource(if (item.hasCheck) R.drawable.sn_question_checkbox_selected else R.drawable.sn_question_checkbox_unselect)
    }
}
