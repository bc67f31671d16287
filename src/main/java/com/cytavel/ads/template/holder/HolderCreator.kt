/*
 * Lets an ad container make template views from an item and its index or from an item view type,
 * then bind a creative to one with the container's feedback and removal hooks.
 */
package com.cytavel.ads.template.holder

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.feedback.FeedbackInterface
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.widget.IOnAdContainerHandler

/** Makes and binds the template views of an ad container (banner pages, list items). */
interface HolderCreator {
    /**
     * The item arrives as Any, so each implementation decides which data it accepts; null means no
     * template.
     */
    fun createTemplate(
        context: Context,
        index: Int,
        any: Any,
        feedbackInterface: FeedbackInterface?,
        adContainerHandler: IOnAdContainerHandler?
    ): ITemplate?

    fun createTemplateWithItemViewType(context: Context, itemType: Int): ITemplate?

    fun bindTemplateData(
        context: Context,
        template: ITemplate,
        data: HBAdCreativeBean,
        position: Int,
        feedbackInterface: FeedbackInterface?,
        adContainerHandler: IOnAdContainerHandler?
    )
}
