/*
 * The Retrofit call for the user's withhold agreements, sent as a WithholdListAction body. It is
 * marked @MustLogin and answers with a HiResponse wrapping the list.
 */
package com.cytavel.userbundle.business.wallet.withhold

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.wallet.withhold.model.api.WithholdListAction
import com.cytavel.userbundle.business.wallet.withhold.model.entity.WithholdListData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface WithholdService {
    @MustLogin
    @POST
    fun getWithholdList(@Body request: WithholdListAction): Observable<HiResponse<WithholdListData>>
}
