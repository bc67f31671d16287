package com.cytavel.advertbundle.interact.adverts

import com.cytavel.advertbundle.model.MsgContentModel

/** Loads the popup one pushed message asks for. */
interface IAdvert {
    fun load(model: MsgContentModel)
}

/** An advert the page waits for: loadWithDelay tells the page after delayMillis that it need not wait longer. */
interface IBlockAdvert : IAdvert {
    fun loadWithDelay(model: MsgContentModel, delayMillis: Long)
}
