/*
 * Writes debug logs under tags prefixed "moped::", so tag "pay" becomes "moped::pay".
 */
package com.cytavel.moped.platform.utils

import com.cytavel.publicbundle.logger.Logger

fun logDebug(msg: String) {
    Logger.debug("moped::", msg)
}

fun logDebugWithTag(tag:String,msg: String) {
    Logger.debug("moped::$tag", msg)
}
