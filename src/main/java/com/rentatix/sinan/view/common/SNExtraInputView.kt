/*
 * A free-text input box. It inflates its layout into itself and caps input at 50 characters. On
 * each text change it updates a character-count label, then forwards the text to an optional
 * listener. Tapping the wrapper around the field opens the soft keyboard, and the tap check
 * filters rapid repeat taps. The hint is drawn at a fixed size through a span, and the entered
 * text is read back on demand as a plain string.
 */
package com.rentatix.sinan.view.common

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.rentatix.sinan.utils.ViewUtils

class SNExtraInputView : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.sn_layout_extra_input, this,true)
        findViewById<RelativeLayout>(R.id.edit_wrapper).setOnClickListener(object : View.OnClickListener {

            private val tapCheck = DoubleTapCheck()
            override fun onClick(v: View) {
                if (!tapCheck.isValidClick()) return
                //软键盘
                ViewUtils.showSoftInput(findViewById<AppCompatEditText>(R.id.edit_input),0)
            }

        })
        // The length filter also truncates pasted text, so the counter never exceeds 50.
        findViewById<AppCompatEditText>(R.id.edit_input).filters = arrayOf(InputFilter.LengthFilter(50))
        findViewById<AppCompatEditText>(R.id.edit_input).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?)  = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The count is the current text length. For example, typing "abc" formats the
                // string resource with 3.
                findViewById<TextView>(R.id.tv_editnums).text = context.getString(R.string.sn_question_input,s?.length)
                // The listener is read on every change, so one set after construction applies to
                // the next edit; while it is null nothing is forwarded.
                listener?.onInputChanged(s)
            }

        })
    }

    /**
     * Replaces any existing hint with one sized in dips across its full length.
     */
    private fun setHintTextSize(editText: EditText, size: Int, hint: CharSequence) {
        val ss = SpannableString(hint)  //defines a new string
        val sizeSpan = AbsoluteSizeSpan(
            size,
            true
        )  //sets the size (dips) and changes the units to dip (true)
        ss.setSpan(
            sizeSpan,
            0,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )  //sets the size from index 0 to the end of the string
        editText.hint = SpannedString(ss)  //sets the hint
    }

   /**
    * Returns an empty string when nothing has been typed.
    */
   fun getInputText():String  = findViewById<AppCompatEditText>(R.id.edit_input).text.toString()

    fun setHintText(charSequence:CharSequence) {
        setHintTextSize(findViewById(R.id.edit_input),14, charSequence)
    }
    /**
     * This initializer runs before the secondary constructor's body calls initView, so the watcher
     * sees null until a listener is set.
     */
    private var listener:SNExtraInputListener? = null

    interface SNExtraInputListener{
        fun onInputChanged(s: CharSequence?)
    }

    fun setSnExtraInputListener(extraInputListener:SNExtraInputListener?){
        listener = extraInputListener
    }

    fun getSnExtraInputListener():SNExtraInputListener?{
        return listener
    }

}
