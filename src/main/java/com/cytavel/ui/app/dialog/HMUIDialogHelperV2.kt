/*
 * Groups fluent dialog builders. Each one wraps one provider builder from the v2 package and
 * presets its button orientation and outside-cancel flag when it is constructed. Each setter
 * forwards its arguments to one call on the wrapped builder and returns the wrapper, so calls can
 * be chained. create() returns the HMUIAlertDialog produced by the wrapped builder's build(). The
 * wrappers differ only in which provider they wrap, which presets they apply and which setters
 * they expose, and several map a friendly setter name onto a differently named provider call. The
 * companion object reads a dialog back from a view's R.id.hmui_tag_dialog tag.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.v2.AlertDialogContentViewProvider
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider10
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider11
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider1_2_4_X
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider3
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider5
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider6_7
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider8
import com.cytavel.ui.app.dialog.v2.AlertDialogProvider9
import com.cytavel.ui.app.dialog.v2.AlertDialogWebViewProvider

class HMUIDialogHelperV2 {

    companion object{
        /**
         * Returns the dialog stored under R.id.hmui_tag_dialog on the given view. The non-null
         * cast throws if the tag is missing or holds another type, so call it only on views whose
         * tag holds an HMUIAlertDialog.
         */
        @JvmStatic
        fun getDialog(view:View): HMUIAlertDialog {
             return view.getTag(R.id.hmui_tag_dialog) as HMUIAlertDialog
        }

        /**
         * Does the same tag lookup as getDialog and then calls dismiss(). It throws under the same
         * conditions, before anything is dismissed.
         */
        @JvmStatic
        fun dismiss4(view:View) {
            val dialog = view.getTag(R.id.hmui_tag_dialog) as HMUIAlertDialog
            dialog.dismiss()
        }
    }

    /**
     * Wraps the shared 1_2_4_X provider with button orientation 0 and outside-cancel off.
     * Builder02 and Builder04 start from the same presets.
     */
    class Builder01(context: Context) {
        /**
         * The apply block runs once, at construction, so these presets are only defaults that
         * later setters such as setCancelable overwrite.
         */
        private val builder = AlertDialogProvider1_2_4_X.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(false)
        }

        /**
         * Forwards to cancelOnTouchOutside, a different provider setting from the setOutSideCancel
         * flag that setCancelable writes.
         */
        fun setAutoDismiss(autoDismiss: Boolean): Builder01 {
            builder.cancelOnTouchOutside(autoDismiss)
            return this
        }

        /**
         * The title is passed to setContentText, while setMessage uses setMessageText, so the two
         * texts stay separate.
         */
        fun setTitle(charSequence: CharSequence): Builder01 {
            builder.setContentText(charSequence)
            return this
        }


        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder01 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder01 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder01 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        /**
         * The wrapper keeps no state of its own. Whatever has been set on the wrapped builder so
         * far goes into build(), and calling create() again builds again from that same builder.
         */
        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Uses the same provider as Builder01 but presets button orientation 1 and outside-cancel on.
     * It is the only wrapper of that provider that exposes setIconRes.
     */
    class BuilderX01(context: Context) {
        private val builder = AlertDialogProvider1_2_4_X.Builder(context).apply {
            setupBtnOrientation(1)
            setOutSideCancel(true)
        }

        fun setIconRes(iconRes: Int): BuilderX01 {
            builder.setIconRes(iconRes)
            return this
        }


        fun setAutoDismiss(autoDismiss: Boolean): BuilderX01 {
            builder.cancelOnTouchOutside(autoDismiss)
            return this
        }

        fun setTitle(charSequence: CharSequence): BuilderX01 {
            builder.setContentText(charSequence)
            return this
        }


        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): BuilderX01 {
            builder.addButton(hmuiButton)
            return this
        }


        fun setMessage(charSequence: CharSequence): BuilderX01 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): BuilderX01 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }


    /**
     * Has the same presets and setters as Builder01 and forwards each value to the same provider
     * calls.
     */
    class Builder02(context: Context) {
        private val builder = AlertDialogProvider1_2_4_X.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(false)
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder02 {
            builder.cancelOnTouchOutside(autoDismiss)
            return this
        }

        fun setTitle(charSequence: CharSequence): Builder02 {
            builder.setContentText(charSequence)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder02 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder02 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder02 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogProvider3 with orientation 1 and outside-cancel off. It exposes no title or
     * cancelable setter, so the outside-cancel preset always stays false.
     */
    class Builder03(context: Context) {
        private val builder = AlertDialogProvider3.Builder(context).apply {
            setupBtnOrientation(1)
            setOutSideCancel(false)
        }

        fun setImage(imageDrawable: Drawable): Builder03 {
            builder.setImage(imageDrawable)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder03 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder03 {
            builder.setMessageText(charSequence)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * A reduced form of Builder01 over the same provider and presets, with no title or
     * auto-dismiss setter.
     */
    class Builder04(context: Context) {
        private val builder = AlertDialogProvider1_2_4_X.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(false)
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder04 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder04 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder04 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }


    /**
     * Wraps AlertDialogProvider5 with orientation 0 and outside-cancel off.
     */
    class Builder05(context: Context) {
        private val builder =
            AlertDialogProvider5.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(false)

            }


        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder05 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder05 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setTitle(charSequence: CharSequence): Builder05 {
            builder.setContentText(charSequence)
            return this
        }

        /**
         * Passes both texts and the one listener to the provider's setProtocolText in a single
         * call. Nothing is added through addButton here.
         */
        fun addButtons(
            first: CharSequence,
            last: CharSequence,
            onClickListener: View.OnClickListener
        ): Builder05 {
            builder.setProtocolText(first, last, onClickListener)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder05 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * 图片+标题+描述+按钮
     */
    class Builder06(context: Context) {
        /**
         * AlertDialogProvider6_7 is shared with Builder07. Here setFullWidthImage is not called,
         * so that setting keeps the provider's default.
         */
        private val builder =
            AlertDialogProvider6_7.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(false)
            }

        fun setImage(imageDrawable: Drawable): Builder06 {
            builder.setImage(imageDrawable)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder06 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder06 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder06 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        /**
         * The title goes to the provider's setText, not to setContentText as in the 1_2_4_X
         * wrappers.
         */
        fun setTitle(charSequence: CharSequence): Builder06 {
            builder.setText(charSequence)
            return this
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder06 {
            builder.cancelOnTouchOutside(autoDismiss)
            return this
        }

        /**
         * setAutoDismiss and setCloseable both write cancelOnTouchOutside, so whichever is called
         * last decides the value.
         */
        fun setCloseable(closeable: Boolean): Builder06 {
            builder.cancelOnTouchOutside(closeable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Uses the same provider as Builder06, with setFullWidthImage(true) added to the presets. It
     * has no setCancelable, so outside-cancel always stays false.
     */
    class Builder07(context: Context) {
        private val builder =
            AlertDialogProvider6_7.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(false)
                setFullWidthImage(true)
            }

        fun setImage(imageDrawable: Drawable): Builder07 {
            builder.setImage(imageDrawable)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder07 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder07 {
            builder.setMessageText(charSequence)
            return this
        }

        /**
         * Writes cancelOnTouchOutside, the same setting that Builder06's setAutoDismiss writes.
         */
        fun setCloseable(closeable: Boolean): Builder07 {
            builder.cancelOnTouchOutside(closeable)
            return this
        }

        fun setTitle(charSequence: CharSequence): Builder07 {
            builder.setText(charSequence)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogProvider8 with orientation 0 and outside-cancel off.
     */
    class Builder08(context: Context) {
        private val builder = AlertDialogProvider8.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(false)
        }

        fun setImage(imageDrawable: Drawable): Builder08 {
            builder.setImage(imageDrawable)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder08 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder08 {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder08 {
            builder.setOutSideCancel(cancelable)
            return this
        }

        /**
         * The title goes to the provider's setMessage, while setMessage above goes to
         * setMessageText, so the two values are stored by different provider calls.
         */
        fun setTitle(charSequence: CharSequence): Builder08 {
            builder.setMessage(charSequence)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogProvider9, preset with orientation 0 and outside-cancel on. It has no
     * setCancelable, so that preset cannot be turned off through this wrapper.
     */
    class Builder09(context: Context) {
        private val builder = AlertDialogProvider9.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(true)
        }
        fun setInputType(inputType: Int): Builder09 {
            builder.setInputType(inputType)
            return this
        }

        /**
         * Takes an Editable rather than any CharSequence and passes it to the provider's setText.
         */
        fun setInputText(charSequence: Editable): Builder09 {
            builder.setText(charSequence)
            return this
        }

        fun addTextWatcher(textWatcher:TextWatcher): Builder09 {
            builder.addWatcher(textWatcher)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder09 {
            builder.addButton(hmuiButton)
            return this
        }

        fun setMessage(charSequence: CharSequence): Builder09 {
            builder.setMessageText(charSequence)
            return this
        }
        /**
         * The listener, or null, is passed through unchanged. Compare Builder11, which wraps the
         * listener before passing it on.
         */
        fun setTextChangeListener(listener :((s:CharSequence)->Unit)?): Builder09 {
            builder.setTextChangedListener(listener)
            return this
        }
        fun setInputFilters(inputFilters:Array<InputFilter> ): Builder09 {
            builder.setFilters(inputFilters)
            return this
        }
        /**
         * The mode value is handed to setMaxLines, so it becomes the provider's max-lines setting.
         */
        fun setInputMode(mode:Int):Builder09{
            builder.setMaxLines(mode)
            return this
        }
        fun setInputHint(charSequence: CharSequence): Builder09 {
            builder.setHint(charSequence)
            return this
        }
        fun setMaxLength(maxLength:Int):Builder09{
            builder.setMaxLength(maxLength)
            return this
        }
        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogProvider10 with orientation 0 and outside-cancel on. It exposes only an
     * image and its click listener, with no button, text or cancel setters.
     */
    class Builder10(context: Context) {
        private val builder =
            AlertDialogProvider10.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(true)
            }

        fun setImage(imageDrawable: Drawable): Builder10 {
            builder.imageDrawable(imageDrawable)
            return this
        }

        fun setImageClickListener(imageClickListener : View.OnClickListener): Builder10 {
            builder.imageClickListener(imageClickListener)
            return this
        }
        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }


    /**
     * Wraps AlertDialogProvider11, whose builder uses unprefixed names such as inputType,
     * editable, text, filters, maxLines, hint and maxLength. Each setter here maps a set-prefixed
     * name onto one of them.
     */
    class Builder11(context: Context) {
        private val builder = AlertDialogProvider11.Builder(context).apply {
            setupBtnOrientation(0)
            setOutSideCancel(true)
        }
        fun setInputType(inputType: Int): Builder11 {
            builder.inputType(inputType)
            return this
        }

        fun setInputText(charSequence: Editable): Builder11 {
            builder.editable(charSequence)
            return this
        }

        fun addTextWatcher(textWatcher:TextWatcher): Builder11 {
            builder.addTextWatcher(textWatcher)
            return this
        }

        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): Builder11 {
            builder.addButton(hmuiButton)
            return this
        }
        /**
         * The title goes to the provider's text call, kept apart from setMessageText.
         */
        fun setTitle(charSequence: CharSequence): Builder11 {
            builder.text(charSequence)
            return this
        }
        fun setMessage(charSequence: CharSequence): Builder11 {
            builder.setMessageText(charSequence)
            return this
        }
        fun setTextChangeListener(listener :((s:CharSequence)->Unit)?): Builder11 {
            // A non-null listener is wrapped so that a null value from the provider reaches it as
            // an empty string: a callback with null calls l(""). A null listener stays null.
            builder.textChangedListener(listener?.let { l -> { s -> l(s ?: "") } })
            return this
        }
        /**
         * Unlike Builder09, this input wrapper lets callers change the outside-cancel preset.
         */
        fun setCancelable(cancelable: Boolean): Builder11 {
            builder.setOutSideCancel(cancelable)
            return this
        }
        fun setInputFilters(inputFilters:Array<InputFilter> ): Builder11 {
            builder.filters(inputFilters)
            return this
        }
        /**
         * As in Builder09, the mode value becomes the provider's maxLines setting.
         */
        fun setInputMode(mode:Int):Builder11{
            builder.maxLines(mode)
            return this
        }
        fun setInputHint(charSequence: CharSequence): Builder11 {
            builder.hint(charSequence)
            return this
        }
        fun setMaxLength(maxLength:Int):Builder11{
            builder.maxLength(maxLength)
            return this
        }
        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogContentViewProvider with orientation 0 and outside-cancel off. The caller
     * supplies the body view through setContentView.
     */
    class ContentViewBuilder(context: Context) {
        private val builder =
            AlertDialogContentViewProvider.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(false)
            }


        fun addButton(hmuiButton: IDialogContentProvider.ButtonParams): ContentViewBuilder {
            builder.addButton(hmuiButton)
            return this
        }

        fun setContentView(contentView: View):ContentViewBuilder{
            builder.setContentView(contentView)
            return this
        }

        fun setMessage(charSequence: CharSequence): ContentViewBuilder {
            builder.setMessageText(charSequence)
            return this
        }

        fun setCancelable(cancelable: Boolean): ContentViewBuilder {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

    }

    /**
     * Wraps AlertDialogWebViewProvider with orientation 0 and outside-cancel off.
     */
    class WebBuilder(context: Context) {
        private val builder =
            AlertDialogWebViewProvider.Builder(context).apply {
                setupBtnOrientation(0)
                setOutSideCancel(false)
            }

        /**
         * Forwards its argument to the provider's setBackgroundColor. No title is set by this
         * call.
         */
        fun setTitleRes(colorRes: Int): WebBuilder {
            builder.setBackgroundColor(colorRes)
            return this
        }

        /**
         * Forwards the string, which may be null, to setUserAgent. No title text is set by this
         * call.
         */
        fun setTitle(title: String?): WebBuilder {
            builder.setUserAgent(title)
            return this
        }


        fun setCancelable(cancelable: Boolean): WebBuilder {
            builder.setOutSideCancel(cancelable)
            return this
        }

        fun create(): HMUIAlertDialog {
            return builder.build()
        }

        /**
         * The URL is forwarded unchanged, and this wrapper does not check it.
         */
        fun setUrl(url:String):WebBuilder{
            builder.setUrl(url)
            return this
        }

    }

}
