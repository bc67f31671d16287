package com.cytavel.vehicle.ui.publicreview

/** A review card: told to show its answered state, or to hide. */
interface AfterAnswerListener {
    fun changeViewState()

    fun hideView()
}
