package com.cytavel.vehicleplatform.view.dialog.auth

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Applies server-sent text and background styles; what is missing keeps the layout's style. */
class DialogStyleUtils {

    /** colorString wins over colorRes (a colour resource); size is in sp; weight "bold" makes it bold. */
    fun setTextStyle(colorString: String?, colorRes: Int?, size: Float?, weight: String?, textView: TextView?) {
        textView ?: return
        val color = colorString?.let {
            try {
                Color.parseColor(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: colorRes?.let { ContextCompat.getColor(textView.context, it) }
        color?.let { textView.setTextColor(it) }
        size?.let { textView.textSize = it }
        when (weight) {
            "bold" -> textView.setTypeface(textView.typeface, Typeface.BOLD)
            "normal" -> textView.typeface = Typeface.DEFAULT
        }
    }

    /** drawable wins over bgRes (a drawable resource). */
    fun setBgStyle(bgRes: Int?, drawable: Drawable?, view: View?) {
        view ?: return
        when {
            drawable != null -> view.background = drawable
            bgRes != null -> view.setBackgroundResource(bgRes)
        }
    }
}
