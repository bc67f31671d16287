/*
 * Reports login when the stored user id is non-empty; any exception counts as logged out.
 */
package com.cytavel.vehiclemap.util

import android.text.TextUtils
import com.cytavel.dbbundle.accessor.DBAccessor

fun isUserLogin() =
    try {
        !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getUserId())
    } catch (e: Exception) {
        false
    }
