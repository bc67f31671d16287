/*
 * Supplies the banner's items and builds the view shown for each item position.
 */
package com.cytavel.pegasus.ecommerce.view.banner

import android.view.View

interface IBannerViewAdapter {

    fun getDataList(): List<Any?>?

    fun getView(position: Int, data: Any): View?

}
