/*
 * Fragment lifecycle callbacks that an implementer receives when a hosting fragment forwards its
 * own.
 */
package com.cytavel.vehiclemap.base.lifecycle

import android.os.Bundle

interface IFragmentLifeCycle {
    fun onCreate(savedInstanceState: Bundle?)
    fun onSaveInstanceState(outState: Bundle)
    fun onDestroy()
    fun onResume()
    fun onPause()
    fun onLowMemory()
}
