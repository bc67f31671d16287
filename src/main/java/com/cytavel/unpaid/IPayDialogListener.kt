package com.cytavel.unpaid

/** Told once when the unpaid cashier closes. */
interface IPayDialogListener {
    fun onDismiss()
}
