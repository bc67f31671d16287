/*
 * Shows one of three private-occupation alert dialogs, chosen by a numeric warn type on the
 * account data passed to the public showOccupyWarning overloads. Each dialog builder logs a page
 * view, loads the same icon and builds a dialog with HMUIDialogHelper.Builder06. Each button's
 * click handler logs a button click and, for detail buttons, opens an H5 explanation page. The
 * object holds no state, so calls may come in any order and each call builds and shows a new
 * dialog.
 */
package com.cytavel.userbundle.business.selfoccupy

import android.content.Context
import android.text.Html
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.platform.accountinfo.useraccount.model.UserAccountInfo
import com.cytavel.publicbundle.utils.TipUtils
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.account.model.entity.FundsInfo
import com.cytavel.userbundle.environment.UserH5Helper

object SelfOccupationDialogExecute {

    //提示弹窗
    private fun showWarningDialog(context: Context) {
        UbtUtil.addPageView("APP_私占警告弹窗", "单车", null)
        // The drawable lookup is force-unwrapped with !!, so if the icon cannot be resolved a
        // NullPointerException is thrown and no dialog appears, although the page view has already
        // been logged.
        HMUIDialogHelper.Builder06(context)
                .setCancelable(true)
                .setImage(ResourcesCompat.getDrawable(context.resources, R.drawable.icon_self_occupation, context.theme)!!)
                .setMessage(context.getString(R.string.str_self_occupation_warn_title))
                .setTitle(Html.fromHtml(context.getString(R.string.str_self_occupation_warn_msg)))
                .setButton(IDialogContentProvider.ButtonParams()
                .also {
                    it.setStyle(0)
                    it.setText(context.getString(R.string.str_see_detail_btn))

                    // Inside setClickListener the lambda's own `it` is the clicked view and
                    // shadows the ButtonParams `it` of the enclosing also block, so the click
                    // handler receives the view, not the params.
                    val listener : (View) -> Unit = { view ->
                        onWarnDetailClick(context, view)
                    }
                    it.setClickListener {
                        listener.invoke(it)
                    }
                })
                .build()
                .show()
    }

    private fun onWarnDetailClick(context: Context, view: View) {
        // Only the warning dialog's detail click passes a count key and a date key to
        // TipUtils.recordTip; the two freeze dialogs' detail clicks do not.
        TipUtils.recordTip(context, "sela_occupy_warn_count", "sela_occupy_warn_date");

        UbtUtil.addClickBtn("APP_私占警告弹窗", "APP_查看详情", "单车", null)
        // All three detail handlers open an in-app web page with the same title, and differ only
        // in the query string given to UserH5Helper.getH5Url.
        WebStarter.with(context)
                .setTitle(context.getString(R.string.occupy_explain_activity_title))
                .setUrl(UserH5Helper.getH5Url("guid=7c8b587dc7b841caa6f8535ee39ca9a1"))
                .start()
    }


    //冻结弹窗
    private fun showFreezeDialog(context: Context, warnText: String) {
        UbtUtil.addPageView("APP_私占临时冻结弹窗", "单车", null)
        // Unlike the warning dialog, this builder never calls setCancelable, so whether it can be
        // cancelled depends on the builder's default.
        HMUIDialogHelper.Builder06(context)
                .setImage(ResourcesCompat.getDrawable(context.resources, R.drawable.icon_self_occupation, context.theme)!!)
                .setMessage(context.getString(R.string.str_freeze_title))
                .setTitle(String.format(context.getString(R.string.str_freeze_msg), warnText))
                .setButton(IDialogContentProvider.ButtonParams()
                .also {
                    // The buttons are added in call order: first a style-1 acknowledge button that
                    // only logs a click, then a style-0 detail button.
                    it.setStyle(1)
                    it.setText(context.getString(R.string.str_i_know_btn))

                    val listener : (View) -> Unit = { view ->
                        onFreezeKnowClick(view)
                    }
                    it.setClickListener {
                        listener.invoke(it)
                    }
                })
                .setButton(IDialogContentProvider.ButtonParams()
                .also {
                    it.setStyle(0)
                    it.setText(context.getString(R.string.str_see_detail_btn))

                    val listener : (View) -> Unit = { view ->
                        onFreezeDetailClick(context, view)
                    }
                    it.setClickListener {
                        listener.invoke(it)
                    }
                })
                .build()
                .show()
    }

    private fun onFreezeKnowClick(view: View?) {
        UbtUtil.addClickBtn("APP_私占临时冻结弹窗", "APP_我知道了", "单车", null)
    }

    private fun onFreezeDetailClick(context: Context, view: View) {
        UbtUtil.addClickBtn("APP_私占临时冻结弹窗", "APP_查看详情", "单车", null)
        WebStarter.with(context)
                .setTitle(context.getString(R.string.occupy_explain_activity_title))
                .setUrl(UserH5Helper.getH5Url("guid=b9af205c87bd4568a5524b0f49144f8e"))
                .start()
    }


    //永久冻结弹窗
    private fun showPermanentFreezeDialog(context: Context) {
        UbtUtil.addPageView("APP_私占永久冻结弹窗", "单车", null)
        HMUIDialogHelper.Builder06(context)
                .setImage(ResourcesCompat.getDrawable(context.resources, R.drawable.icon_self_occupation, context.theme)!!)
                .setMessage(context.getString(R.string.str_allfreeze_title))
                .setTitle(context.getString(R.string.str_all_freeze_msg))
                .setButton(IDialogContentProvider.ButtonParams()
                .also {
                    it.setStyle(1)
                    it.setText(context.getString(R.string.str_i_know_btn))

                    val listener : (View) -> Unit = { view ->
                        onPermanentKnowClick(view)
                    }
                    it.setClickListener {
                        listener.invoke(it)
                    }
                })
                .setButton(IDialogContentProvider.ButtonParams()
                .also {
                    it.setStyle(0)
                    it.setText(context.getString(R.string.str_see_detail_btn))

                    val listener : (View) -> Unit = { view ->
                        onPermanentDetailClick(context, view)
                    }
                    it.setClickListener {
                        listener.invoke(it)
                    }
                })
                .build()
                .show()
    }

    private fun onPermanentKnowClick(view: View?) {
        UbtUtil.addClickBtn("APP_私占永久冻结弹窗", "APP_我知道了", "单车", null)
    }

    private fun onPermanentDetailClick(context: Context, view: View) {
        UbtUtil.addClickBtn("APP_私占永久冻结弹窗", "APP_查看详情", "单车", null)
        WebStarter.with(context)
                .setTitle(context.getString(R.string.occupy_explain_activity_title))
                .setUrl(UserH5Helper.getH5Url("guid=301a76b28d61428f81b90c985b1ef6d1"))
                .start()
    }


    /**
     * Maps bikeOccupyWarnType to a dialog: 1 shows the warning, 2 the temporary freeze, 3 the
     * permanent freeze; any other value, such as 0, shows nothing.
     */
    fun showOccupyWarning(context: Context, userAccountInfo: UserAccountInfo) {
        when(userAccountInfo.bikeOccupyWarnType) {
            1 -> showWarningDialog(context)
            // A null bikeOccupyWarn becomes "", so String.format inserts nothing and the freeze
            // text still formats without error.
            2 -> showFreezeDialog(context, userAccountInfo.bikeOccupyWarn ?: "")
            3 -> showPermanentFreezeDialog(context)
        }
    }

    /**
     * Same 1/2/3 mapping as the UserAccountInfo overload, but bikeOccupyWarn goes to the freeze
     * dialog without a null fallback.
     */
    @Deprecated("")
    fun showOccupyWarning(context: Context, fundsInfo: FundsInfo) {
        when(fundsInfo.bikeOccupyWarnType) {
            1 -> showWarningDialog(context)
            2 -> showFreezeDialog(context, fundsInfo.bikeOccupyWarn)
            3 -> showPermanentFreezeDialog(context)
        }
    }
}
