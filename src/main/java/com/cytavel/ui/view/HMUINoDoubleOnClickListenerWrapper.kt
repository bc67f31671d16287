package com.cytavel.ui.view

import android.view.View
import com.cytavel.ui.util.NoDoubleClickListener

/** Passes clicks on to [listener] (if any), dropping repeats that come too soon. */
class HMUINoDoubleOnClickListenerWrapper(private val listener: View.OnClickListener?) : NoDoubleClickListener() {

    override fun onNoDoubleClick(v: View) {
        listener?.onClick(v)
    }
}
