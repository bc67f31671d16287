/*
 * Reads the current user's guid through the database's user-info accessor.
 */
package com.cytavel.mapeco.main

import com.cytavel.dbbundle.accessor.DBAccessor

private suspend fun loadUserGuid(): String {
    return DBAccessor.getInstance().getUserInfoAccessor().getUserGuid()
}
