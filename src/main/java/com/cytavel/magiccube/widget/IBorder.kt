/*
 * Border settings a view accepts: dash style, corner radius, stroke color and width.
 */
package com.cytavel.magiccube.widget

interface IBorder {
     fun setDash(isDash: Boolean)

     fun setRadius(radiusDp: Float)

     fun setStrokeColor(color: Int)

     fun setStrokeWidth(width: Float)
}
