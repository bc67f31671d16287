/*
 * Call accepted and ended callbacks; the user info may be null.
 */
package com.cytavel.imcallbundle.listener

import com.cytavel.imcallbundle.model.ImCallUserInfo

interface ImCallListener {
    fun onCallAccepted(userInfo: ImCallUserInfo?)
    fun onCallEnded(userInfo: ImCallUserInfo?)
}
