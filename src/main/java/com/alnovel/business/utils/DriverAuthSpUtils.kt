package com.alnovel.business.utils

import android.content.Context
import com.cytavel.publicbundle.sp.SPHandle

/** The driver-auth pages' own SharedPreferences (H5 set/getStorageValue). */
object DriverAuthSpUtils {
    private const val SP_NAME = "driver_auth_sp"

    fun getSpHandle(context: Context): SPHandle = SPHandle.getInstance(context, SP_NAME)
}
