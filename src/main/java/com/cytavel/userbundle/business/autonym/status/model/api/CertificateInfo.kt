package com.cytavel.userbundle.business.autonym.status.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** One certificate type the user may hold: [name] shown, [type] sent when chosen. */
class CertificateInfo(var name: String? = null, var type: Int = 0)

/** The certification page: certified name and ID, the chosen certificate ([tagInfo]), whether the ID photos are in. */
class AutonymStatusInfo(
    var realName: String? = null, var personalId: String? = null,
    var tagInfo: String? = null, var photoUploaded: Boolean = false
)

@ActionValue("user.account.autonymStatus")
class AutonymStatusRequest : BaseApiModel()

/** May the certified user change the certified name and ID (a limit per account)? */
@ActionValue("user.account.autonymModifyCheck")
class AutonymModifyCheckRequest : BaseApiModel()

@ActionValue("user.account.certificateTypes")
class CertificateListRequest : BaseApiModel()

@ActionValue("user.account.selectCertificate")
class SelectCertificateRequest(var type: Int) : BaseApiModel()

interface AutonymStatusService {
    @POST
    fun getStatus(@Body request: AutonymStatusRequest): Call<HiResponse<AutonymStatusInfo>>

    @POST
    fun checkModify(@Body request: AutonymModifyCheckRequest): Call<HiResponse<Any>>

    @POST
    fun getCertificates(@Body request: CertificateListRequest): Call<HiResponse<List<CertificateInfo>>>

    @POST
    fun selectCertificate(@Body request: SelectCertificateRequest): Call<HiResponse<Any>>
}
