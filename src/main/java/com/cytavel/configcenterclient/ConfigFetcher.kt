package com.cytavel.configcenterclient

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Brings the configs of modules from the config gateway. It is given each module's stored version
 * and returns the gateway's answer:
 * {"modules": [{"moduleCode": "Platform", "version": 3, "configs": {"key": "value", ...}}, ...]}
 * A module left out of the answer is up to date.
 */
fun interface ConfigFetcher {
    @Throws(IOException::class)
    fun fetch(moduleVersions: Map<String, Long>): String
}

/**
 * Posts {"modules": [{"moduleCode": ..., "version": ...}]} to the gateway URL
 * (see ConfigCenterManager.buildGatewayUrl).
 */
class GatewayConfigFetcher(private val gatewayUrl: String) : ConfigFetcher {

    override fun fetch(moduleVersions: Map<String, Long>): String {
        val modules = JSONArray()
        moduleVersions.forEach { (code, version) ->
            modules.put(JSONObject().put("moduleCode", code).put("version", version))
        }
        val body = JSONObject().put("modules", modules).toString()
        val connection = URL(gatewayUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("config gateway answered ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
