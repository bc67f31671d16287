package com.cytavel.versionupdate.listener

/** Lets the app decide whether the update dialog may show now. */
interface IAppUpdateShowStatusListener {
    fun showCallback(agreeCallback: () -> Unit, disAgreeCallback: () -> Unit)
}
