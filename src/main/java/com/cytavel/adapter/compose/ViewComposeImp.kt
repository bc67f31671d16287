package com.cytavel.adapter.compose

import android.view.View

interface ViewComposeImp {
    /** The views this module puts on the page. */
    fun getViews(): List<View>
}
