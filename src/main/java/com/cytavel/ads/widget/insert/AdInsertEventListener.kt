/*
 * Provides an open listener with empty default bodies for the click, load, cancel and
 * interactive-result callbacks that the insert ad view raises, so a subclass overrides only the
 * events it needs.
 */
package com.cytavel.ads.widget.insert

import android.app.Dialog
import android.view.View

import com.cytavel.ads.adapters.IAdsResponseAdapter
import com.cytavel.ads.base.AdClickListener
import com.cytavel.ads.base.AdInteractiveListener
import com.cytavel.ads.base.OnAdEventListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

open class AdInsertEventListener : OnAdEventListener(), AdClickListener, AdInteractiveListener {
    /**
     * Older overload without the clicked view; kept empty so existing subclasses still compile.
     */
    @Deprecated("", replaceWith = ReplaceWith("onAdClicked(view,position, creative)"))
    override fun onAdClicked(position: Int, creative: HBAdCreativeBean) {

    }

    override fun onAdClicked(view: View, position: Int, creative: HBAdCreativeBean) {

    }

    /**
     * Receives the dialog after its show, dismiss and click handlers have been attached.
     */
    open fun onAdSuccessToLoad(dialog: Dialog) {}

    /**
     * Raised from the dialog's dismiss listener, just before the ad view tears itself down.
     */
    open fun onCancel() {}

    /** The result of an interaction inside the dialog's template (a DSL activity's request). */
    override fun onAdInteractiveResult(adapter: IAdsResponseAdapter) {}
}
