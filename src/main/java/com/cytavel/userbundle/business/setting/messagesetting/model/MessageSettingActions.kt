package com.cytavel.userbundle.business.setting.messagesetting.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The push message kinds, in groups. */
@ActionValue("user.msg.capsuleSettingGroups")
class CapsuleSettingGroupsAction : BaseApiModel()

/** The in-app (toast) message kinds. */
@ActionValue("user.msg.capsuleSettings")
class CapsuleSettingsAction : BaseApiModel()

/** Saves the push kinds switched off: the ones sent (all CLOSE); every other push kind is on. */
@ActionValue("user.msg.saveCapsuleSettings")
class SaveCapsuleSettingsAction(var capsuleSettings: List<CapsuleMessageSettingsModel>?) : BaseApiModel()

interface MessageSettingService {
    @POST
    fun getCapsuleSettingGroups(@Body action: CapsuleSettingGroupsAction): Call<HiResponse<List<UserCapsuleMessageSettingsModel>>>

    @POST
    fun getCapsuleSettings(@Body action: CapsuleSettingsAction): Call<HiResponse<List<CapsuleMessageSettingsModel>>>

    @POST
    fun saveCapsuleSettings(@Body action: SaveCapsuleSettingsAction): Call<HiResponse<Any>>
}
