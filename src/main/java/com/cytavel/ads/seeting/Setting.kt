package com.cytavel.ads.seeting

/** Where splash material is stored; set once the app is known. */
object Setting {
    var PATH: String? = null
}
