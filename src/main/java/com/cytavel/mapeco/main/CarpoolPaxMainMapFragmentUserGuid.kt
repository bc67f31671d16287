/*
 * Reads the current user's guid from the database user accessor.
 */
package com.cytavel.mapeco.main

import com.cytavel.dbbundle.accessor.DBAccessor

/**
 * 获取用户的userGuid
 */
private suspend fun getUserGuid(): String {
    return DBAccessor.getInstance().getUserAccessor().getUserGuid()
}
