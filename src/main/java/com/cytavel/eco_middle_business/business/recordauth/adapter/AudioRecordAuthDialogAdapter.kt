/*
 * Binds each row of the record-auth dialog list. convert casts the row item to
 * AudioRecordAuthDialogItem. bindItem then writes the main title and subtitle into the row's two
 * TextViews and hides the subtitle when it has no content.
 */
package com.cytavel.eco_middle_business.business.recordauth.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.business.recordauth.data.AudioRecordAuthDialogItem
import com.cytavel.magiccube.utils.hasContent
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show

class AudioRecordAuthDialogAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_common_dialog_record_auth_content_item){

    /**
     * A null view is ignored, so rows lacking the subtitle view do not fail.
     */
    private fun setViewVisible(view: View?, it: Boolean) {
        if (it) {
            view?.show()
        } else {
            view?.hide()
        }
    }

    private fun bindItem(helper: BaseViewHolder?, item: AudioRecordAuthDialogItem?) {
        val textView: TextView? = helper?.getView(R.id.tvMainTitle)
        val subTitleView: TextView? = helper?.getView(R.id.tvSubTitle)
        item?.run {
            // A null title skips the assignment, so a recycled row keeps the text it showed
            // before.
            mainTitle?.takeIf { textView != null }?.run {
                textView?.text = this
            }
            subTitle?.takeIf { subTitleView != null }?.run {
                subTitleView?.text = this
            }
            // Visibility follows hasContent on the subtitle, so a hidden subtitle view may still
            // hold text from an earlier row.
            setViewVisible(subTitleView, subTitle.hasContent())
        }
    }

    override fun convert(helper: BaseViewHolder, item: Any?) {
        // The nullable cast lets a null item through, and bindItem then does nothing; an item of
        // another type throws ClassCastException.
        bindItem(helper, item as AudioRecordAuthDialogItem?)
    }
}
