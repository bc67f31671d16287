/*
 * Holds the corner radii and border settings for a rounded item view. The constructor reads them
 * from XML attributes in the HBItemRoudHelper styleable. Setters overwrite one corner, one side or
 * all four at once, and getters hand the stored values to whatever draws the view. The helper only
 * stores numbers and does no drawing or invalidation itself, so a caller that changes a value must
 * redraw the view for the change to show.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.util.AttributeSet
import com.cytavel.hellobikeatlas.R

/**
 * 圆角辅助类，通过配置文件设置View的边框和圆角的样式
 */
class HBItemRoudHelper(context: Context, attrs: AttributeSet?) {
    /**
     * Values read from XML are in pixels, because getDimension converts units. The Dp-named
     * setters store their argument unchanged, with no dp-to-pixel conversion.
     */
    private var mRadiusTopLeft = 0f // 左上角圆角
    private var mRadiusTopRight = 0f // 右上角圆角
    private var mRadiusBottomLeft = 0f // 左下角圆角
    private var mRadiusBottomRight = 0f // 右下角圆角

    private var mStrokeWidth = 0f // 边框宽度
    private var mStrokeRadius = 0f //边框圆角
    private var mStrokeColor = 0 // 边框颜色

    init {
        // Without attrs, every radius, the stroke width and the stroke color stay 0.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.HBItemRoudHelper
            )
            // The shared radius is the default for the four side values, and those in turn default
            // each corner.
            val radius = array.getDimension(R.styleable.HBItemRoudHelper_item_round_radius, 0f)
            val radiusLeft =
                array.getDimension(R.styleable.HBItemRoudHelper_item_round_radius_left, radius)
            val radiusRight =
                array.getDimension(R.styleable.HBItemRoudHelper_item_round_radius_right, radius)
            val radiusTop =
                array.getDimension(R.styleable.HBItemRoudHelper_item_round_radius_top, radius)
            val radiusBottom =
                array.getDimension(R.styleable.HBItemRoudHelper_item_round_radius_bottom, radius)
            // For each corner, its own attribute comes first, then the top or bottom value if it
            // is positive, then the left or right value. Since top and bottom default to the
            // shared radius, left and right only count when both are 0. For example, radius 8dp
            // with radius_left 4dp gives top-left 8dp, while radius 0 with radius_left 4dp gives
            // top-left and bottom-left 4dp.
            mRadiusTopLeft = array.getDimension(
                R.styleable.HBItemRoudHelper_item_round_radius_top_left,
                if (radiusTop > 0) radiusTop else radiusLeft
            )
            mRadiusTopRight = array.getDimension(
                R.styleable.HBItemRoudHelper_item_round_radius_top_right,
                if (radiusTop > 0) radiusTop else radiusRight
            )
            mRadiusBottomLeft = array.getDimension(
                R.styleable.HBItemRoudHelper_item_round_radius_bottom_left,
                if (radiusBottom > 0) radiusBottom else radiusLeft
            )
            mRadiusBottomRight = array.getDimension(
                R.styleable.HBItemRoudHelper_item_round_radius_bottom_right,
                if (radiusBottom > 0) radiusBottom else radiusRight
            )
            mStrokeWidth = array.getDimension(R.styleable.HBItemRoudHelper_item_stroke_width, 0f)
            mStrokeRadius = array.getDimension(R.styleable.HBItemRoudHelper_item_stroke_radius, 0f)
            // A color of 0 is fully transparent, so without a stroke color attribute the border is
            // invisible even when a width is set.
            mStrokeColor = array.getColor(R.styleable.HBItemRoudHelper_item_stroke_color, 0)
            // A TypedArray must be recycled after reading; every value has already been copied
            // into a field by this point.
            array.recycle()
        }
    }

    /**
     * 设置框的圆角
     *
     * @param radiusDp
     */
    fun setItemRadius(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        mRadiusTopRight = radiusDp
        mRadiusBottomLeft = radiusDp
        mRadiusBottomRight = radiusDp
    }

    /**
     * 设置圆角
     *
     * @param radiusTopLeftDp
     * @param radiusTopRightDp
     * @param radiusBottomLeftDp
     * @param radiusBottomRightDp
     */
    fun setItemRadius(
        radiusTopLeftDp: Float,
        radiusTopRightDp: Float,
        radiusBottomLeftDp: Float,
        radiusBottomRightDp: Float
    ) {
        mRadiusTopLeft = radiusTopLeftDp
        mRadiusTopRight = radiusTopRightDp
        mRadiusBottomLeft = radiusBottomLeftDp
        mRadiusBottomRight = radiusBottomRightDp
    }

    /**
     * 设置框的顶部圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusTop(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        mRadiusTopRight = radiusDp
    }

    /**
     * 设置框的左侧圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusLeft(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
        mRadiusBottomLeft = radiusDp
    }

    /**
     * 设置框的右侧圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusRight(radiusDp: Float) {
        mRadiusTopRight = radiusDp
        mRadiusBottomRight = radiusDp
    }

    /**
     * 设置框的底部圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusBottom(radiusDp: Float) {
        mRadiusBottomLeft = radiusDp
        mRadiusBottomRight = radiusDp
    }

    /**
     * 设置框的左上角圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusTopLeft(radiusDp: Float) {
        mRadiusTopLeft = radiusDp
    }

    /**
     * 设置框的右上角圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusTopRight(radiusDp: Float) {
        mRadiusTopRight = radiusDp
    }

    /**
     * 设置框的左下角圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusBottomLeft(radiusDp: Float) {
        mRadiusBottomLeft = radiusDp
    }

    /**
     * 设置框的右下角圆角
     *
     * @param radiusDp
     */
    fun setItemRadiusBottomRight(radiusDp: Float) {
        mRadiusBottomRight = radiusDp
    }

    /**
     * 设置框的边框
     *
     * @param width
     * @param radius 边框圆角
     * @param color
     */
    fun setItemStrokeWidthColor(width: Float, radius: Float, color: Int) {
        // Sets all three border values together; no setter changes just one of them.
        mStrokeWidth = width
        mStrokeColor = color
        mStrokeRadius = radius
    }

    /**
     * Getters return the last value set, or the XML value if no setter has run since construction.
     */
    fun getItemRadiusTopLeft(): Float {
        return mRadiusTopLeft
    }

    fun getItemRadiusTopRight(): Float {
        return mRadiusTopRight
    }

    fun getItemRadiusBottomLeft(): Float {
        return mRadiusBottomLeft
    }

    fun getItemRadiusBottomRight(): Float {
        return mRadiusBottomRight
    }

    fun getItemStrokeWidth(): Float {
        return mStrokeWidth
    }

    fun getItemStrokeRadius(): Float {
        return mStrokeRadius
    }

    fun getItemStrokeColor(): Int {
        return mStrokeColor
    }
}
