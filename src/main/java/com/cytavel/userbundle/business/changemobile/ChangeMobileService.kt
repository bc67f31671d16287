/*
 * Declares the gateway calls of the mobile-change flow. Each call takes an action body and returns
 * a Call whose HiResponse carries LoginInfo. Callers await the Call and read isSuccess and data.
 */
package com.cytavel.userbundle.business.changemobile

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.changemobile.model.api.BindMobileForOffLineAction
import com.cytavel.userbundle.business.changemobile.model.api.ChangeMobileBindAction
import com.cytavel.userbundle.business.changemobile.model.api.ChangeOldMobileAction
import com.cytavel.userbundle.business.changemobile.model.api.NewCancelRebindNoticeAction
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Changing the account's mobile; a success answers the account's fresh sign-in. */
interface ChangeMobileService {
    /**
     * Binds the new number. The bind block overwrites the returned LoginInfo's mobile with the
     * number it sent before storing it.
     */
    @POST
    fun changeMobileBind(@Body action: ChangeMobileBindAction): Call<HiResponse<LoginInfo>>

    /**
     * Proves the current number. Callers check only isSuccess and ignore the LoginInfo data.
     */
    @POST
    fun checkOldMobile(@Body action: ChangeOldMobileAction): Call<HiResponse<LoginInfo>>

    @POST
    fun bindMobileForOffLine(@Body action: BindMobileForOffLineAction): Call<HiResponse<LoginInfo>>

    @POST
    fun cancelRebindNotice(@Body action: NewCancelRebindNoticeAction): Call<HiResponse<LoginInfo>>
}
