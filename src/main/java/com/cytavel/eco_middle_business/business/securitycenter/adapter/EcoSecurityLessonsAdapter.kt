/*
 * Binds a safety lesson row, which holds only an image that Glide loads from the item's URL. A
 * null item and a null URL both clear the image, so a recycled row does not show an earlier
 * lesson.
 */
package com.cytavel.eco_middle_business.business.securitycenter.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.eco_middle_business.data.business.security.model.LessonItem
import com.cytavel.majia.R

class EcoSecurityLessonsAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.eco_item_security_center_lessons) {
    public override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindLesson(holder, item as LessonItem?)
    }

    protected fun bindLesson(holder: BaseViewHolder?, item: LessonItem?) {
        val ivLesson: ImageView? = holder?.getView(R.id.ivLesson)

        item?.let {
            it.imageUrl?.let {
                // The load is tied to the adapter's context; the !! throws if the row has no
                // ivLesson view.
                Glide.with(mContext).load(it).into(ivLesson!!)
            } ?: run {
                ivLesson?.setImageDrawable(null)
            }
        } ?: run {
            ivLesson?.setImageDrawable(null)
        }
    }
}
