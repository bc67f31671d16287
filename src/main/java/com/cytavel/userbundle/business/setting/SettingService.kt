/*
 * Declares the logout POST call, returned as an RxJava Observable whose HiResponse carries a
 * String.
 */
package com.cytavel.userbundle.business.setting

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.setting.model.api.UserLogoutAction
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The account settings' server calls. */
interface SettingService {

    @POST
    fun logout(@Body action: UserLogoutAction): Observable<HiResponse<String>>
}
