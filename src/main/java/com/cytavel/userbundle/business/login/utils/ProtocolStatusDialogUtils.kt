/*
 * Builds the sign-in agreement text and dialog. A text getter (protocolText or
 * getQuickLoginProtocolText) returns a CharSequence with tappable spans. createContentView puts
 * that text in a TextView that can take taps on those spans. createProtocolDialog wraps the view
 * in an EasyBikeDialog with agree and disagree buttons. Links come from the module config, with a
 * default page as fallback, or from the carrierTerms table, which both the quick-login text and
 * openProtocolPage read.
 */
package com.cytavel.userbundle.business.login.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.bundlelibrary.util.spannablestring.CommonClickSpan
import com.cytavel.bundlelibrary.util.spannablestring.CustomLinkMovementMethod
import com.cytavel.bundlelibrary.util.spannablestring.SpannableStringUtil
import com.cytavel.majia.R
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.utils.UserModuleConfigInstance

/**
 * The agreement dialog the sign-in ways show when the agreement box is not ticked: the text names
 * the agreements (a tap opens them), "agree" runs the way's action, "disagree" closes the dialog.
 */
object ProtocolStatusDialogUtils {

    /**
     * Prefix string [prefix] followed by the legal-items hint; tapping the click span opens the
     * app's agreement page through openLoginProtocolLink.
     */
    private fun protocolText(context: Context, prefix: Int): CharSequence =
        SpannableStringUtil.getBuilder(context.getText(prefix))
            .append(context.getText(R.string.login_legal_items_hint))
            .setClickSpan(object : CommonClickSpan(context, R.color.tab_color_text_select) {
                override fun onClick(widget: View) = openLoginProtocolLink(context)
            })
            .create()

    /**
     * Agreement text for verification-code sign-in: protocolText with the code hint prefix.
     */
    @JvmStatic
    fun getVerificationCodeProtocolText(context: Context): CharSequence =
        protocolText(context, R.string.user_protocol_dialog_code_hint)

    /**
     * Same as the code variant but with the user_protocol_dialog_ali_hint prefix.
     */
    @JvmStatic
    fun getAliLoginProtocolText(context: Context): CharSequence =
        protocolText(context, R.string.user_protocol_dialog_ali_hint)

    /** The agreement page the host set up, else the default one. */
    @JvmStatic
    fun openLoginProtocolLink(context: Context) {
        // The config itself may be null; isNullOrEmpty below treats a missing config, a null link
        // and "" alike and falls back to the default page with showBtn=false.
        val link = UserModuleConfigInstance.getConfig()?.loginProtocolLink
        // setUrl may return null (note the ?.), in which case nothing is opened.
        WebStarter.from(context)
            .setUrl(if (link.isNullOrEmpty()) UserH5Helper.getH5Url("layer?showBtn=false") else link)
            ?.start()
    }

    /**
     * Pair of (terms name string, terms URL string) for each known carrier code; null, or any
     * other code, gives null, so getQuickLoginAgreementText yields "" and openProtocolPage falls
     * back to the app's agreements.
     */
    private fun carrierTerms(platformType: String?): Pair<Int, Int>? = when (platformType) {
        "CMCC" -> R.string.user_quick_login_agreement_cmcc to R.string.user_quick_login_agreement_url_cmcc
        "CUCC" -> R.string.user_quick_login_agreement_cucc to R.string.user_quick_login_agreement_url_cucc
        "CTCC" -> R.string.user_quick_login_agreement_ctcc to R.string.user_quick_login_agreement_url_ctcc
        else -> null
    }

    /** The agreement dialog's text before one-click sign-in: the carrier [platformType]'s terms and the app's agreements. */
    @JvmStatic
    fun getQuickLoginProtocolText(context: Context, platformType: String?): CharSequence =
        SpannableStringUtil.getBuilder(context.getText(R.string.user_protocol_dialog_quick_hint))
            .append(getQuickLoginAgreementText(context, platformType))
            .setClickSpan(object : CommonClickSpan(context, R.color.tab_color_text_select) {
                // Tapping the carrier span opens that carrier's terms, or the app agreements when
                // the carrier is unknown.
                override fun onClick(widget: View) = openProtocolPage(context, platformType)
            })
            .append(protocolText(context, R.string.tishi_info_01))
            .create()

    /** The name of the carrier's sign-in terms ([platformType] CMCC, CUCC or CTCC), "" for another. */
    @JvmStatic
    fun getQuickLoginAgreementText(context: Context, platformType: String?): String =
        carrierTerms(platformType)?.let { context.getString(it.first) } ?: ""

    /** Opens the carrier's sign-in terms, or the app's agreements for an unknown carrier. */
    @JvmStatic
    fun openProtocolPage(context: Context, platformType: String?) {
        // An unknown carrier returns here after opening the app's own agreement page.
        val terms = carrierTerms(platformType) ?: return openLoginProtocolLink(context)
        WebStarter.from(context).setUrl(context.getString(terms.second))?.start()
    }

    @JvmStatic
    fun createContentView(context: Context, text: CharSequence): View = TextView(context).apply {
        // 20 dp in pixels, truncated: at density 2.75 this gives 55 px; the bottom padding stays
        // 0.
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, 0)
        setTextColor(ContextCompat.getColor(context, R.color.user_color_879099))
        // Without this movement method the click spans would not receive taps.
        movementMethod = CustomLinkMovementMethod.getInstance()
        // A transparent highlight hides the coloured flash on the tapped span.
        highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        this.text = text
    }

    @JvmStatic
    fun createProtocolDialog(
        context: Context,
        contentView: View,
        onAgree: () -> Unit,
        onDisagree: (() -> Unit)? = null
    ): EasyBikeDialog = EasyBikeDialog.Builder(context)
        .setTitle(R.string.user_protocol_dialog_title)
        .setContentView(contentView)
        .setNegativeButton(R.string.user_protocol_dialog_disagree) { dialog, _ ->
            dialog.dismiss()
            // The dialog is dismissed before either callback runs; with no onDisagree the button
            // only closes it.
            onDisagree?.invoke()
        }
        .setPositiveButton(R.string.user_protocol_dialog_agree) { dialog, _ ->
            dialog.dismiss()
            // onAgree runs after dismissal, so it can safely start another screen or dialog.
            onAgree()
        }
        .build()
}
