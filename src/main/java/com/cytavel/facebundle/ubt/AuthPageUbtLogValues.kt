/*
 * Prebuilt AuthPageEvent values, one per stage of a provider's face check, all on the face-auth
 * page and module and told apart only by their content name.
 */
package com.cytavel.facebundle.ubt

import com.cytavel.facebundle.ubt.AuthUbt.FACE_AUTH_UBT_CATEGORY
import com.cytavel.facebundle.ubt.AuthUbt.FACE_AUTH_UBT_PAGE_ID
import com.cytavel.facebundle.ubt.event.AuthPageEvent

/** Stages of a provider's face check, tracked on the face-auth page. */
object AuthPageUbtLogValues {
    val FACE_AUTH_START_SUCCESS = stage("start_success")
    val FACE_AUTH_START_FAILURE = stage("start_failure")
    val FACE_AUTH_SUCCESS = stage("success")
    val FACE_AUTH_FAILURE = stage("failure")
    val FACE_AUTH_SERVER_FAILURE = stage("server_failure")
    val FACE_AUTH_USER_CANCEL = stage("user_cancel")

    /**
     * Each event keeps exposureTimes at its default of 1 and is built once, when the object is
     * first used.
     */
    private fun stage(name: String) = AuthPageEvent(FACE_AUTH_UBT_CATEGORY, FACE_AUTH_UBT_PAGE_ID, "face_auth", name)
}
