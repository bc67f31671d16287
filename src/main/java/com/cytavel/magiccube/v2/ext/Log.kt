/*
 * Sends debug and info messages to Android's log under one shared tag.
 */
package com.cytavel.magiccube.v2.ext

import android.util.Log

private const val TAG = "MagicCube"

fun log(msg: String) {
    Log.d(TAG, msg)
}

fun logD(msg: String) {
    Log.d(TAG, msg)
}

fun logInfo(msg: String) {
    Log.i(TAG, msg)
}
