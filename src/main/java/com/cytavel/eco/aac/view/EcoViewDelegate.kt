package com.cytavel.eco.aac.view

import android.view.View

/**
 * Looks views up in a sub-module's root view (null before inflation or after onDestroy).
 */
class EcoViewDelegate(private val rootView: View?)
