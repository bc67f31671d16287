package com.cytavel.adapter.compose

import android.os.Bundle
import android.view.ViewGroup

/**
 * Lifecycle a composed page module receives from its host page.
 */
interface ViewLifeCycle {

    fun setArguments(bundle: Bundle?)

    fun onAttachView(parentView: ViewGroup)

    fun onCreate()

    fun onVisibleChange(isVisible: Boolean)

    /** The module became visible. */
    fun onViewAttach()

    /** The module is no longer visible. */
    fun onViewDetach()

    fun onResume()

    fun onPause()

    fun onStop()

    fun onDetach()

    fun onDestroy()
}
