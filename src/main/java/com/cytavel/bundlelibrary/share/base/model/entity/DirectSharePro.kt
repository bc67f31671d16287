package com.cytavel.bundlelibrary.share.base.model.entity

/** A share the page starts itself: the panel, or straight to one share type ([tapType]). */
class DirectSharePro : SharePro() {
    var tapType: Int = 0
}
