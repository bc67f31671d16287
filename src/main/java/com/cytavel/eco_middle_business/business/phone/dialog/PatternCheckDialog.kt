/*
 * Shows an image-captcha prompt that is configured through the chained setters and then added with
 * show(). Once its view exists, onViewCreated wires the code field, captcha image, confirm and
 * close buttons and draws the captcha from the stored send result. User actions leave only through
 * the listener: tapping the image asks for a refresh, and confirming hands over the typed code.
 * The shown flag is set by show() and cleared by onDismiss, and the public loading methods return
 * early while it is false.
 */
package com.cytavel.eco_middle_business.business.phone.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.showToast
import com.cytavel.vehicleplatform.view.dialog.VehicleBaseDialog

class PatternCheckDialog:VehicleBaseDialog() {

    /**
     * Latest send result; its imageCaptcha is drawn when the view is created and on each reset.
     */
    private var smsResult: EcoSendSmsResult?=null

    /**
     * True from a successful show() until onDismiss; it blocks a second show and any captcha
     * loading while the dialog is not up.
     */
    private var shown=false

    /**
     * Mirror of the input field kept by the TextWatcher; clearing the field with setText("") also
     * empties it through afterTextChanged.
     */
    private var inputCode=""

    private var captchaListener:OnCaptchaImageListener?=null

    /**
     * On a press it only hides the soft keyboard of whichever view in the dialog holds focus, and
     * it returns false so the touch is not consumed.
     */
    private fun onTouchHideKeyboard(v: View, event: MotionEvent): Boolean {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (event?.action == MotionEvent.ACTION_DOWN) {
            dialog?.currentFocus?.windowToken?.let {
                imm.hideSoftInputFromWindow(
                    it,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }
        return false
    }

    private fun bindCodeInput() {
        requireView().findViewById<EditText>(R.id.verificationCodeInput).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                inputCode=s.toString()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
    }

    /**
     * An empty code shows a toast and nothing reaches the listener.
     */
    private fun onConfirmClick() {
        if(inputCode.isEmpty()){
            showToast(activity!!,activity!!.getString(R.string.eco_common_input_verificationcode))
        }else{
            captchaListener?.onCodeConfirmed(inputCode)
        }
    }

    private fun onCaptchaImageClick(it: View) {
        captchaListener?.onCaptchaRefreshRequested()
    }

    private fun installTouchListener() {
        dialog?.window?.decorView?.setOnTouchListener(::onTouchHideKeyboard)
    }

    override fun getContentViewId(): Int {
        return R.layout.eco_dialog_patterncheck
    }

    fun setCaptchaImageListener(captchaListener:OnCaptchaImageListener):PatternCheckDialog{
        this.captchaListener=captchaListener
        return this
    }

    fun setSmsResult(smsResult: EcoSendSmsResult):PatternCheckDialog{
        this.smsResult=smsResult
        return this
    }


    /**
     * Clears the typed code and redraws the captcha from the stored result; with no result set,
     * the field is left untouched.
     */
    fun resetAndLoadCaptcha(){
        if(!shown) return
        smsResult?.let {
            requireView().findViewById<EditText>(R.id.verificationCodeInput).setText("")
            loadCaptchaImage(it.imageCaptcha)
        }
    }


    fun loadCaptchaImage(captchaImage:String){
        if(!shown)return
        if(TextUtils.isEmpty(captchaImage)) return
        val imageView=view?.findViewById<ImageView>(R.id.capImageView)
        imageView?.let {
            // The captcha comes as a data URI: the PNG prefix is stripped, the rest is
            // Base64-decoded and the bytes go to Glide. A malformed string throws in decode and is
            // only logged.
            try {
                val decodeBytes= Base64.decode(captchaImage.replace("data:image/png;base64,",""),Base64.DEFAULT)
                Glide.with(context!!).load(decodeBytes).into(it)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Clearing shown here lets the next show() go through.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        view?.findViewById<EditText>(R.id.verificationCodeInput)?.setText("")
        shown=false
    }

    private fun onCloseClick() {
        dismiss()
    }

    /**
     * Ignored while already shown, so repeated requests never add the fragment twice.
     */
    override fun show(fragmentManager: FragmentManager) {
        if(shown)return
        super.show(fragmentManager)
        shown=true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCanceledOnTouchOutside(false)
        installTouchListener()
        bindCodeInput()
        view.findViewById<ImageView>(R.id.capImageView).setOnClickListener(::onCaptchaImageClick)
        // shown is set before this view exists, so earlier loadCaptchaImage calls found no view;
        // the stored captcha is drawn here instead.
        smsResult?.let {
            loadCaptchaImage(it.imageCaptcha)
        }
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener{ onConfirmClick() }
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener { onCloseClick() }
    }

    interface OnCaptchaImageListener{
        fun onCaptchaRefreshRequested()
        fun onCodeConfirmed(code: String)
        fun onDialogDismissed()
    }
}
