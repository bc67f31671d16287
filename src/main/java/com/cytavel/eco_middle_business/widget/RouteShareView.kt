/*
 * Share dialog with three share targets, each registered by an id and an icon in
 * configShareViewType; show builds the dialog through showAsDialog and keeps it so dismiss can
 * close it.
 */
package com.cytavel.eco_middle_business.widget

import android.app.Dialog
import android.content.Context
import com.cytavel.bundlelibrary.share.shareView.shareall.ShareAllView
import com.cytavel.majia.R

class RouteShareView(context: Context) : ShareAllView(context) {
    private var dialog: Dialog? = null

    override fun shareLayout(): Int = R.layout.dialog_share_view_top_view

    override fun configShareViewType() {
        addShareItemConfig(1, R.drawable.eco_share_wx)
        addShareItemConfig(3, R.drawable.eco_share_qq)
        addShareItemConfig(7, R.drawable.eco_share_sms)
    }

    /**
     * Each call builds a fresh dialog and drops the old reference, then returns this so calls can
     * be chained.
     */
    fun show(): RouteShareView {
        dialog = showAsDialog()
        dialog?.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
