/*
 * Retrofit POST call for the signed-in user's profile, emitted as an RxJava Observable of
 * HiResponse<MineInfo>.
 */
package com.cytavel.userbundle.business.menu

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.menu.model.api.MineInfoAction
import com.cytavel.userbundle.business.menu.model.entity.MineInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The signed-in user's profile. */
interface MenuService {
    @POST
    fun getMineInfo(@Body action: MineInfoAction): Observable<HiResponse<MineInfo>>
}
