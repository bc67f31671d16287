/*
 * Holds a list footer that inflates its layout once, lazily, against the parent without attaching
 * it. It switches between loading, no-load and load-end states by showing or hiding the progress
 * bar and changing the text. Call bindFooterView before the show methods: until then the view
 * references are null and those calls do nothing.
 */
package com.cytavel.library.lego.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.cytavel.library.lego.core.IFooterHolder
import com.cytavel.majia.R

class LegoFooter(val parent: ViewGroup) : IFooterHolder {
    /**
     * Being lazy, repeated bindFooterView calls return the same view instance.
     */
    private val footerView by lazy {
        LayoutInflater.from(parent.context).inflate(R.layout.lego_footer_layout, parent, false)
    }
    private var progressBar: ProgressBar? = null
    private var contentTextView: TextView? = null

    override fun bindFooterView(): View {
        progressBar = footerView.findViewById(R.id.loading_progress)
        contentTextView = footerView.findViewById(R.id.contentTv)
        return footerView
    }

    override fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        contentTextView?.setText(R.string.lego_footer_loading)
    }

    override fun showNoLoad() {
        progressBar?.visibility = View.GONE
        contentTextView?.setText(R.string.lego_footer_no_load)
    }

    override fun showLoadEnd() {
        progressBar?.visibility = View.GONE
        contentTextView?.setText(R.string.lego_footer_load_end)
    }
}
