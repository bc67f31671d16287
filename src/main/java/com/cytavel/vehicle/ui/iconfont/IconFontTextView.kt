package com.cytavel.vehicle.ui.iconfont

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that shows icon-font glyphs: it takes the app's icon font (assets/iconfont.ttf)
 * when the app ships one, and stays a plain text view otherwise.
 */
class IconFontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        iconFont(context)?.let { typeface = it }
    }

    private companion object {
        private var font: Typeface? = null
        private var loaded = false

        fun iconFont(context: Context): Typeface? {
            if (!loaded) {
                loaded = true
                font = try {
                    Typeface.createFromAsset(context.assets, "iconfont.ttf")
                } catch (e: Exception) {
                    null
                }
            }
            return font
        }
    }
}
