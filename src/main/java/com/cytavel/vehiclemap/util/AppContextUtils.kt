/*
 * Finds the process's Application by reflection on ActivityThread.currentApplication, and converts
 * dp to pixels; every dp helper here goes through Int.dp and the system display density.
 */
package com.cytavel.vehiclemap.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Resources

/** 当前进程的 Application（由系统的 ActivityThread 取得） */
@SuppressLint("PrivateApi")
fun getApplication(): Application =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application

@Suppress("UNCHECKED_CAST")
fun <T : Context> getAppContext(): T = getApplication().applicationContext as T

fun appContext(): Context = getAppContext()

private val density get() = Resources.getSystem().displayMetrics.density

/**
 * Adding 0.5 rounds half up for positive values: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, so
 * 8 px.
 */
val Int.dp: Int get() = (this * density + 0.5f).toInt()

@JvmName("intDp2px")
fun Int.dp2px(): Int = dp

fun dp2px(dp: Int): Int = dp.dp

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dp

val Int.dpToPx: Int get() = dp

fun dpToPx(dp: Int): Int = dp.dp
