package com.cytavel.bifrost.services

import android.app.Activity

/** The page a plugin call came from. */
interface IBifrostTinyAppDelegate {
    fun getActivity(): Activity?

    fun getAppId(): String?
}
