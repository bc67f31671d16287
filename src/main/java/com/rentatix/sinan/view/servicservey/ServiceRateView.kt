package com.rentatix.sinan.view.servicservey

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One rate of the service survey; its text is the rate's name. A tap selects it and tells the listener.
 */
class ServiceRateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var listener: OnRateListener? = null

    init {
        setOnClickListener {
            isSelected = true
            listener?.onRate(getRateName(), this)
        }
    }

    fun setOnRateListener(listener: OnRateListener?) {
        this.listener = listener
    }

    fun getRateName(): String? = text?.toString()

    fun unselect() {
        isSelected = false
    }

    interface OnRateListener {
        fun onRate(name: String?, v: ServiceRateView?)
    }
}
