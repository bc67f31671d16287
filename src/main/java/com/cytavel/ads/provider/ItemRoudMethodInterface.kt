/*
 * Declares the corner and stroke settings an ad container can set on its items, with each radius
 * given in dp.
 */
package com.cytavel.ads.provider

/** The corner settings (dp) an ad container passes to its items through HBItemRoudHelper. */
interface ItemRoudMethodInterface {
    fun setItemRadius(radiusDp: Float)
    fun setItemRadiusTop(radiusDp: Float)
    fun setItemRadiusBottom(radiusDp: Float)
    fun setItemRadiusLeft(radiusDp: Float)
    fun setItemRadiusRight(radiusDp: Float)
    fun setItemRadiusTopLeft(radiusDp: Float)
    fun setItemRadiusTopRight(radiusDp: Float)
    fun setItemRadiusBottomLeft(radiusDp: Float)
    fun setItemRadiusBottomRight(radiusDp: Float)
    /**
     * The four corners come in the order top-left, top-right, bottom-left, bottom-right, which is
     * not clockwise.
     */
    fun setItemRadius(radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float, radiusBottomRightDp: Float)
    fun setItemStrokeWidthColor(width: Float, radius: Float, strokeColor: Int)
}
