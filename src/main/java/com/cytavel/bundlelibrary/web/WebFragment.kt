package com.cytavel.bundlelibrary.web

import android.content.Intent
import android.os.Bundle
import com.cytavel.bundlelibrary.phWeb.PhWebFragment

/**
 * The web page that other screens embed: the H5 host's page, opened with the host's extras (url, title,
 * showTopbar, ...). Back goes through the page's history; a new bundle loads its url in the same page.
 */
open class WebFragment : PhWebFragment() {

    /** Before the page is shown the choice is kept in its arguments; after, the progress bar is shown or hidden. */
    override fun setProgressVisible(visible: Boolean) {
        if (view == null) {
            arguments = (arguments ?: Bundle()).apply { putBoolean(SHOW_PROGRESS_VIEW_KEY, visible) }
        } else {
            super.setProgressVisible(visible)
        }
    }

    fun handleOnBack(): Boolean = handleBackPress()

    fun processBundle(bundle: Bundle?) {
        if (bundle == null || view == null) return
        initTopBar(Intent().putExtras(bundle))
        loadUrl(bundle.getString("url"))
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): WebFragment = WebFragment().apply { arguments = Bundle(bundle ?: Bundle()) }
    }
}
