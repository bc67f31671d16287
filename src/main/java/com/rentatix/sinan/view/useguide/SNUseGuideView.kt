/*
 * Shows a use-guide template as a sheet the user taps to follow. setUseGuideData fills the title,
 * text and link. show wraps the view in one lazily made SNDialog and reuses it, and hide only
 * hides that dialog.
 */
package com.rentatix.sinan.view.useguide

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rentatix.sinan.dialog.SNDialog
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.view.useguide.model.SNUseGuideBean

/**
 * Operation guide: a title and a text in a bottom sheet; a tap opens its link and closes it.
 */
class SNUseGuideView(context: Context) : LinearLayout(context), TemplateView {
    private val titleView = TextView(context)
    private val contentView = TextView(context)
    private var linkUrl = ""
    private var wrapperDialog: SNDialog? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(contentView)
        setOnClickListener {
            // An empty link, the default, skips opening anything, but the tap still dismisses the
            // sheet.
            if (linkUrl.isNotEmpty()) SNTemplateManager.instance.linkStarter.openUrl(context, linkUrl)
            wrapperDialog?.dismiss()
        }
    }

    fun setUseGuideData(bean: SNUseGuideBean) {
        titleView.text = bean.title
        contentView.text = bean.content
        linkUrl = bean.linkUrl
    }

    override fun show() {
        // The dialog is made once because a view can have only one parent, so setting it as
        // content of a second dialog would fail.
        if (wrapperDialog == null) {
            wrapperDialog = SNDialog(context).also { it.setContentView(this) }
        }
        wrapperDialog?.show()
    }

    override fun hide() {
        // Before the first show there is no dialog, so hide does nothing.
        wrapperDialog?.hide()
    }

    override fun getView(): View = this
}
