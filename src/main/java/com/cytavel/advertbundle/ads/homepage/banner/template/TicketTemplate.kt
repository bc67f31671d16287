/*
 * Shows a creative's title and optional description on a ticket layout inflated into the template
 * itself, and reports to the template base whether binding worked.
 */
package com.cytavel.advertbundle.ads.homepage.banner.template

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.gone
import com.cytavel.ads.ext.visible
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.majia.R

/**
 * The home banner's ticket for "temp_ai_text" creatives: the creative's title on the ticket and
 * its description under it. A creative without a title cannot be shown.
 */
class TicketTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    private var listener: ITemplate.InsertClickListener? = null

    init {
        // attachToRoot true puts the layout's views inside this template, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ad_temp_ticket, this, true)
    }

    override var templateType: TemplateType = TemplateType("temp_ai_text")

    override fun getView(): View = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        listener = insertClickListener
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val title = templateBean?.title
        // A missing or empty title fails the load before any view is touched, so no success is
        // reported.
        if (title.isNullOrEmpty()) {
            onTemplateLoadFailed("title is null")
            return
        }
        findViewById<TextView>(R.id.ticketTitleView).text = title
        findViewById<TextView>(R.id.ticketDescView).apply {
            text = templateBean.desc
            // A null or empty description hides its view; visible() shows it again when a later
            // binding has one.
            if (templateBean.desc.isNullOrEmpty()) gone() else visible()
        }
        onTemplateLoadSuccess()
    }
}
