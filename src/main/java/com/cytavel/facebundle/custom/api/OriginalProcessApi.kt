package com.cytavel.facebundle.custom.api

import com.cytavel.facebundle.model.api.AuthProcessExtInfo
import com.cytavel.facebundle.model.api.AuthProcessResp
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.publicbundle.utils.JsonUtils
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The video check's own calls to the "risk" gateway, as plain HTTP posts outside the app's Retrofit
 * stack: the body carries the caller's base request fields (its base net JSON: token, clientId,
 * version...) with the action. risk.face.submitProcess takes the encrypted video and answers the
 * bizSeq under which risk.face.queryProcess answers the verdict (authStatus 1: passed).
 */
class OriginalProcessApi {

    /** The bizSeq of the submitted video; null when the gateway refused it or gave no answer. */
    suspend fun submitProcess(transactionId: String?, baseNetJson: String?, extInfo: AuthProcessExtInfo): String? {
        val body = runCatching { JSONObject(baseNetJson ?: "{}") }.getOrElse { JSONObject() }
            .put("action", "risk.face.submitProcess")
            .put("transactionId", transactionId)
            .put("extInfo", JSONObject(JsonUtils.toJson(extInfo)))
        return post(body, SubmitProcessResp::class.java).takeIf { it.isSuccess }?.data?.bizSeq
    }

    /** The verdict on [bizSeq] in the [envTag] environment; null when there is no bizSeq to ask about. */
    suspend fun queryProcess(envTag: String?, bizSeq: String?): HiResponse<AuthProcessResp>? {
        if (bizSeq.isNullOrEmpty()) return null
        return post(JSONObject().put("action", "risk.face.queryProcess").put("envTag", envTag).put("bizSeq", bizSeq), AuthProcessResp::class.java)
    }

    private suspend fun <T> post(body: JSONObject, type: Class<T>): HiResponse<T> = withContext(Dispatchers.IO) {
        try {
            val url = EnvironmentManger.getInstance().getServerEnvironment("risk").getServerUrl()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val reply = JSONObject(connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
            val data = reply.optJSONObject("data")?.let { JsonUtils.fromJson(it.toString(), type) }
            HiResponse(reply.optInt("code", HiResponse.CODE_NO_ANSWER), reply.optString("msg"), data)
        } catch (e: Exception) {
            HiResponse.failure(e)
        }
    }
}

class SubmitProcessResp {
    var bizSeq: String? = null
}
