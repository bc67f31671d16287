package com.cytavel.moped.platform.gray

/** Told whether the user is in the grey (trial) group of a moped feature. */
interface IGrayCallBack {
    fun onGrayResult(isGray: Boolean)
}
