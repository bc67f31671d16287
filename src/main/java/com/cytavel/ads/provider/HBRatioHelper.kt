/*
 * Computes a measured size that keeps a fixed aspect ratio. A ratio string such as "16:9" or
 * "H,3:4", from the dimensionRatio attribute or setDimensionRatio, is parsed into
 * dimensionRatioValue (width divided by height) and a fixed side. getMeasurePoint then derives the
 * free side from the measure spec of the fixed one.
 */
package com.cytavel.ads.provider

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.cytavel.hellobikeatlas.R
import kotlin.math.absoluteValue

/**
 *  比例辅助类：固定宽度 WIDTH（1）或高度 HEIGHT（2），
    在固定宽度或高度的情况下，按照设置的比例计算另一边的值
 */

class HBRatioHelper(
    var context: Context, var view: View,
    attrs: AttributeSet? = null
) {
    companion object {
        const val WIDTH = 1 // 宽
        const val HEIGHT = 2 // 高
    }

    /**
     * A value of 0 means no ratio, and getMeasurePoint then returns Point(0, 0).
     */
    var dimensionRatioValue = 0f // 比例值
        private set
    private var dimensionRatioSide = WIDTH // 设置固定宽或高， 默认宽

    init {
        if (null != attrs) {
            val array = context.obtainStyledAttributes(
                attrs,
                R.styleable.HBRatioHelper
            )
            setDimensionRatio(array.getString(R.styleable.HBRatioHelper_dimensionRatio))
            array.recycle()
        }
    }

    /**
     * 获取测量的广告容器宽高
     * @param widthMeasureSpec Int
     * @param heightMeasureSpec Int
     * @return Point 广告容器宽高
     */
    fun getMeasurePoint(widthMeasureSpec: Int, heightMeasureSpec: Int): Point {
        val point = Point()
        // Only the spec size is used, not its mode. With WIDTH fixed, a width of 1080 px at 16:9
        // (about 1.778) gives a height of 1080 / 1.778 = 607 after truncation. With HEIGHT fixed,
        // a height of 400 px at 3:4 (0.75) gives a width of 300.
        if (dimensionRatioValue > 0) {
            when (dimensionRatioSide) {
                WIDTH -> {
                    point.x = View.MeasureSpec.getSize(widthMeasureSpec)
                    point.y = (point.x / dimensionRatioValue).toInt()
                }
                HEIGHT -> {
                    point.y = View.MeasureSpec.getSize(heightMeasureSpec)
                    point.x = (point.y * dimensionRatioValue).toInt()
                }
            }
        }

        return point
    }

    /**
     * 外界如何设置比例的入口
     * @param dimensionRatio 比例值
     */
    fun setDimensionRatio(dimensionRatio: String?) {
        dimensionRatio ?: return
        if (dimensionRatio.isEmpty()) return

        val ratioValue: String?
        if (dimensionRatio.contains(",")) {
            val component = dimensionRatio.split(",")
            if (component.size <= 1) return

            // The side is applied before the value part is checked. If the value part has no
            // colon, the method returns with the new side already set and the old ratio kept.
            setDimensionRatioSide(component[0])
            ratioValue = component[1].takeIf { it.contains(":") } ?: return
        } else {
            dimensionRatio.takeIf { it.contains(":") } ?: return
            ratioValue = dimensionRatio
        }

        setDimensionRatioValue(ratioValue)
    }

    fun setDimensionRatioSide(ratioSide: String?) {
        ratioSide ?: return
        if (ratioSide.isEmpty()) return
        // The length check uses the trimmed text but the comparisons below do not. So " W" passes
        // this check, matches neither letter and leaves the side unchanged.
        if (ratioSide.trim().length != 1) return

        if (ratioSide == "W" || ratioSide =="w") dimensionRatioSide = WIDTH
        if (ratioSide == "H" || ratioSide =="h") dimensionRatioSide = HEIGHT
    }

    fun setDimensionRatioValue(ratioValue: String?) {
        ratioValue ?: return
        if (ratioValue.isEmpty()) return

        val component = ratioValue.split(":")
        try {
            val widthView = component[0].toFloat()
            val heightView = component[1].toFloat()

            // Non-numeric parts throw NumberFormatException, which is swallowed, and zero or
            // negative parts are skipped; either way the previous ratio is kept.
            if (widthView > 0 && heightView > 0) {
                //计算比值，确保不会出现负值
                dimensionRatioValue = (widthView / heightView).absoluteValue
            }
        } catch (exception: NumberFormatException) {
        }
    }
}
