package com.cytavel.ebike.common

/**
 * What a moped screen (activity or fragment) offers its view models: strings, the user and the
 * loading and dialog flags.
 */
interface IMopedBase {
    fun getResString(strId: Int): String

    fun setLoadingCancelable(cancelable: Boolean)

    fun getLayoutFlag(layoutFlag: Int): Int

    fun setCancelable(cancelable: Boolean)
}
