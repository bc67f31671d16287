/*
 * Restyles the map SDK's navigation zoom control. It sets a custom background drawable and makes
 * both zoom buttons 44 dp square with transparent backgrounds, so that background shows through.
 */
package com.cytavel.map.navigator.utils

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.amap.api.navi.view.ZoomButtonView
import com.cytavel.majia.R

class HelloZoomButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ZoomButtonView(context, attrs, defStyleAttr) {
    init {
        // 初始化加减放大缩小按钮控件
        background = ContextCompat.getDrawable(context, R.drawable.navi_zoom_bg)
        // Null buttons or layout params are skipped. An exception here is printed, and the
        // remaining size and colour settings are left unapplied.
        try {
            zoomOutBtn?.layoutParams?.apply {
                width = DensityUtils.dpToPx(context, 44f)
                height = DensityUtils.dpToPx(context, 44f)
            }
            zoomInBtn?.layoutParams?.apply {
                width = DensityUtils.dpToPx(context, 44f)
                height = DensityUtils.dpToPx(context, 44f)
            }

            zoomOutBtn?.setBackgroundColor(Color.TRANSPARENT)
            zoomInBtn?.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
