package com.cytavel.ads.widget

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

/** The container a template sits in: a template asks it to drop its creative. */
interface IOnAdContainerHandler {
    fun removeAdCardItem(creativeBean: HBAdCreativeBean?)
}
