package com.cytavel.versionupdate.listener

import android.content.Context
import android.os.Bundle
import android.view.View

/** Lifecycle of the update dialogs, for apps that decorate them. */
interface IUILifecycleListener {
    fun onCreate(context: Context, view: View, bundle: Bundle?)
    fun onStart(context: Context, view: View, bundle: Bundle?)
    fun onResume(context: Context, view: View, bundle: Bundle?)
    fun onPause(context: Context, view: View, bundle: Bundle?)
    fun onStop(context: Context, view: View, bundle: Bundle?)
    fun onDestroy(context: Context, view: View, bundle: Bundle?)
}
