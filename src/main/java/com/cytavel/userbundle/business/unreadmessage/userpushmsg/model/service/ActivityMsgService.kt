/*
 * Retrofit interface for loading and deleting activity messages, where each method sends its
 * request object as the body and gets a HiResponse back. The list can be fetched either as a Call
 * or as an RxJava Observable.
 */
package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api.ActivityMsgRequest
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api.DeleteActivityMsgClickRequest
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgData
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface ActivityMsgService {

    /**
     * Returns a Call, which sends nothing until it is executed or enqueued.
     */
    @MustLogin
    @POST
    fun getActivityMsgList(@Body activityMsgRequest: ActivityMsgRequest)
            : Call<HiResponse<ActivityMsgData>>

    @MustLogin
    @POST
    fun getActivityMsgListObservable(@Body activityMsgRequest: ActivityMsgRequest)
            : Observable<HiResponse<ActivityMsgData>>

    @MustLogin
    @POST
    fun deleteActivityMsgClick(@Body deleteActivityMsgClickRequest: DeleteActivityMsgClickRequest)
            : Call<HiResponse<Any>>
}
