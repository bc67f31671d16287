package com.cytavel.map.navigator.scheme

import android.app.Activity
import android.net.Uri

/** A router service that may take a navigation link itself; true when it did. */
interface NaviSchemeService {
    fun process(activity: Activity, uri: Uri): Boolean
}
