/*
 * Contract for reading a PointExtra and for setting or clearing an extra-info string.
 */
package com.cytavel.vehiclelocation

import com.cytavel.vehiclelocation.model.PointExtra

interface IPointExtra {

    fun getPointExtra(): PointExtra

    fun setExtraInfo(extraInfo: String?)

    fun clearExtraInfo()
}
