package com.cytavel.library.lego.api.model

/**
 * A layout a page used, by resource name, and how many of it to inflate ahead next time.
 */
data class PreLayoutEntity(var layoutKey: String = "", var layoutResName: String = "", var count: Int = 0)
