/*
 * A callback for a tapped banner cell, given its view, its index and an optional url value.
 */
package com.cytavel.pegasus.ecommerce.view.banner

import android.view.View

interface OnCellClickListener {

    fun onCellClick(view: View, index: Int, url: Any? = null)
}
