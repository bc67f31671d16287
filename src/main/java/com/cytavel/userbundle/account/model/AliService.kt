/*
 * Retrofit declarations for real-name checks, renames and the face-auth info lookup. Each call
 * posts its action model as the body and returns an RxJava Observable of the gateway's HiResponse.
 */
package com.cytavel.userbundle.account.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.account.model.api.AutonymAction
import com.cytavel.userbundle.account.model.api.AutonymRenameAction
import com.cytavel.userbundle.account.model.api.NewAutonymAction
import com.cytavel.userbundle.business.autonym.system.model.api.ConfirmAutonymAuthAction
import com.cytavel.userbundle.business.autonym.system.model.api.RenameConfirmAutonymAuthAction
import com.cytavel.userbundle.business.login.model.api.UserFaceAuthInfoNeedLoginAction
import com.cytavel.userbundle.business.login.model.entity.LoginFaceAuthInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The signed-in user's real-name checks. */
interface AliService {

    /**
     * The body also carries the old flag, which stays false unless the caller sets it.
     */
    @MustLogin
    @POST
    fun oldSysCheck(@Body action: AutonymAction): Observable<HiResponse<Any>>

    /**
     * Sends name, ID and source; unlike oldSysCheck, there is no old flag.
     */
    @MustLogin
    @POST
    fun sysCheck(@Body action: NewAutonymAction): Observable<HiResponse<Any>>

    /**
     * Only the new name is sent, and the answer's data is typed Any, so nothing structured comes
     * back in it.
     */
    @MustLogin
    @POST
    fun autonymRename(@Body action: AutonymRenameAction): Observable<HiResponse<Any>>

    /**
     * The only call here whose data is typed, as LoginFaceAuthInfo.
     */
    @MustLogin
    @POST
    fun getUserFaceAuthInfo(@Body action: UserFaceAuthInfoNeedLoginAction): Observable<HiResponse<LoginFaceAuthInfo>>

    @MustLogin
    @POST
    fun confirmSysCheck(@Body action: ConfirmAutonymAuthAction): Observable<HiResponse<Any>>

    /**
     * The rename counterpart of confirmSysCheck; it posts RenameConfirmAutonymAuthAction.
     */
    @MustLogin
    @POST
    fun renameConfirmSysCheck(@Body action: RenameConfirmAutonymAuthAction): Observable<HiResponse<Any>>
}
