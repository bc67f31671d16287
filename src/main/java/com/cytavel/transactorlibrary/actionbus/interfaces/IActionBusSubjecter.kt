package com.cytavel.transactorlibrary.actionbus.interfaces

import androidx.lifecycle.LifecycleOwner

/** A page registered with the action bus; it stays registered while its lifecycle lasts. */
interface IActionBusSubjecter {
    fun getLifecycleOwner(): LifecycleOwner
}
