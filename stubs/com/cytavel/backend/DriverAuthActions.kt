/*
 * Driver auth's actions on the backend stand-in (GatewayStandIn): the document image upload and its
 * recognition. State keys: "images" (uploaded images, Base64, in order), "ocrReplies" (image url ->
 * the reply to give for it; a url without one is not recognised); the face video check: "faceAuthStatus"
 * (the verdict on a submitted video, 1 passed, the default).
 */
package com.cytavel.backend

import java.util.Base64
import javax.imageio.ImageIO

object DriverAuthActions {

    @Suppress("UNCHECKED_CAST")
    fun images(state: MutableMap<String, Any?>) = state.getOrPut("images") { ArrayList<String>() } as MutableList<String>

    init {
        // Keeps the image (Base64) and answers where it now lives; what does not decode as an image is refused.
        GatewayStandIn.register("user.account.upload") { request, state ->
            val file = request["file"]?.toString().orEmpty()
            runCatching { ImageIO.read(Base64.getMimeDecoder().decode(file).inputStream()) }.getOrNull()
                ?: throw GatewayStandIn.Failure(400, "no image")
            val images = images(state)
            images.add(file)
            mapOf("url" to "https://images.standin/${images.size}.jpg")
        }
        GatewayStandIn.register("hitch.register.getOcrInfo") { request, state ->
            (state["ocrReplies"] as? Map<*, *>)?.get(request["url"]) ?: throw GatewayStandIn.Failure(2001, "证件识别失败")
        }
        // A submission needs the encrypted video and its wrapped key.
        GatewayStandIn.register("risk.face.authProcess") { request, state ->
            val ext = request["extInfo"] as? Map<*, *>
            if (ext?.get("videoStr")?.toString().isNullOrEmpty() || ext?.get("userEncryptAESKey")?.toString().isNullOrEmpty()) {
                throw GatewayStandIn.Failure(400, "no video")
            }
            mapOf("authStatus" to (state["faceAuthStatus"] ?: 1))
        }
    }

    fun load() = Unit
}
