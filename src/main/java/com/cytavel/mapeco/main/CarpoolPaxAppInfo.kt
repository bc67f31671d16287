package com.cytavel.mapeco.main

import com.cytavel.dbbundle.accessor.DBAccessor

/** The signed-in carpool passenger, as the map needs it (the auto-zoom is kept per user guid). */
class CarpoolPaxAppInfo private constructor() {
    fun getCurrentUserGuid(): String? = DBAccessor.getInstance().getUserAccessor().getUserGuid()

    companion object {
        private val instance = CarpoolPaxAppInfo()
        fun get(): CarpoolPaxAppInfo = instance
    }
}
