package com.cytavel.identityverify.util

import com.cytavel.dbbundle.accessor.DBAccessor

/** The signed-in user as the identity check reports it. */
object AccountUtils {
    fun getUserGuid(): String? = DBAccessor.getInstance().userAccessor.userGuid
}
