package com.cytavel.userbundle.business.traveldata.view.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The mileage label shown over a tapped bar of a travel chart; its left padding places it.
 */
class FloatItemVIew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setData(text: String) {
        this.text = text
    }
}
