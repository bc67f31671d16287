/*
 * Top-level debug and info log helpers sharing one tag for the bundle.
 */
package com.cytavel.advertbundle.utils

import com.cytavel.publicbundle.logger.Logger

private const val TAG = "advertbundle"

fun logDebug(message: String) = Logger.d(TAG, message)

fun logInfo(message: String) = Logger.info(TAG, message)
