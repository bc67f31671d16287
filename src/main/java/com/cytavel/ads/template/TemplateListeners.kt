package com.cytavel.ads.template

import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

/** Told when a template changed its creative (for instance a DSL template's data). */
interface IOnTemplateDataChangedListener {
    fun onTemplateDataChanged(creativeBean: HBAdCreativeBean)
}

/** Told the result of an interaction inside a template (for instance a DSL activity's request). */
interface IOnTemplateInteractiveListener {
    fun onInteractiveResult(adapter: IAdsResponseAdapter)
}
