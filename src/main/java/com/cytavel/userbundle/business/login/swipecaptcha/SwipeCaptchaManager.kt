package com.cytavel.userbundle.business.login.swipecaptcha

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.majia.R
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.business.login.model.api.CaptchaAction
import com.cytavel.userbundle.net.UserAuthClient
import kotlinx.coroutines.launch
import org.codehaus.jackson.annotate.JsonProperty
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Sending a sign-in SMS code behind the swipe captcha. Results reach the callers as codes: 0 the
 * code went out; [NEED_IMAGE_CAPTCHA] (-9999) the server wants the image captcha instead; 99 the
 * request did not get an answer; any other code is the server's (105/116 sending limit, 107 wrong
 * slide, 115 use the voice code, 6008 sent with a notice).
 */
class SwipeCaptchaManager @JvmOverloads constructor(
    private val context: Context,
    private val coroutine: CoroutineSupport = CoroutineSupport()
) {

    /** Asks for the code; [needSwipe] when the server wants the swipe captcha passed first. */
    fun sendSmsCode(phone: String, needSwipe: () -> Unit, result: (Int, String) -> Unit) {
        coroutine.launch {
            val response = UserAuthClient.create(LoginService::class.java).getCaptcha(CaptchaAction(null, phone, "1")).await()
            val data = response.data
            when {
                response.isSuccess && data != null && data.isOk -> result(0, response.msg ?: "")
                response.isSuccess && data?.imageStatus == 1 -> needSwipe()
                response.isSuccess && data?.imageStatus == 2 -> result(NEED_IMAGE_CAPTCHA, response.msg ?: "")
                response.isApiFailed -> result(response.code, response.msg ?: "")
                else -> result(99, response.msg ?: "")
            }
        }
    }

    fun resendSwipeCaptcha(phone: String, needSwipe: () -> Unit, result: (Int, String) -> Unit) = sendSmsCode(phone, needSwipe, result)

    /** A new swipe captcha: background, the piece, and the piece's top offset. */
    fun getSwipeCaptcha(phone: String, success: (Bitmap, Bitmap, Int) -> Unit, fail: (Int, String) -> Unit) {
        coroutine.launch {
            val response = UserAuthClient.create(SwipeCaptchaService::class.java).getSwipeCaptcha(SwipeCaptchaAction(phone)).await()
            val data = response.data
            val bg = decode(data?.backImg)
            val piece = decode(data?.topImg)
            if (response.isSuccess && bg != null && piece != null) {
                success(bg, piece, data!!.topImgY)
            } else if (response.isApiFailed) {
                fail(response.code, response.msg ?: "")
            } else {
                fail(99, context.getString(R.string.swipe_captcha_request_error))
            }
        }
    }

    fun loadSwipeCaptcha(phone: String, success: (Bitmap, Bitmap, Int) -> Unit, fail: (Int, String) -> Unit) = getSwipeCaptcha(phone, success, fail)

    /** Checks the slide ([xOffset] px); on success the server sends the code. */
    fun checkSwipeCaptcha(phone: String, xOffset: Int, success: () -> Unit, fail: (Int, String) -> Unit) {
        coroutine.launch {
            val response = UserAuthClient.create(SwipeCaptchaService::class.java).checkSwipeCaptcha(CheckSwipeCaptchaAction(phone, xOffset)).await()
            when {
                response.isSuccess -> success()
                response.isApiFailed -> fail(response.code, response.msg ?: "")
                else -> fail(99, response.msg ?: "")
            }
        }
    }

    private fun decode(base64: String?): Bitmap? {
        if (base64.isNullOrEmpty()) return null
        return try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    class SwipeCaptchaInfo {
        var backImg: String? = null
        var topImg: String? = null
        var topImgY: Int = 0
    }

    @ActionValue("user.account.swipeCaptcha")
    class SwipeCaptchaAction(var mobile: String?) : BaseApiModel()

    @ActionValue("user.account.checkSwipeCaptcha")
    class CheckSwipeCaptchaAction(var mobile: String?, @get:JsonProperty("xOffset") var xOffset: Int) : BaseApiModel()

    interface SwipeCaptchaService {
        @POST
        fun getSwipeCaptcha(@Body action: SwipeCaptchaAction): Call<HiResponse<SwipeCaptchaInfo>>

        @POST
        fun checkSwipeCaptcha(@Body action: CheckSwipeCaptchaAction): Call<HiResponse<Any>>
    }

    companion object {
        const val NEED_IMAGE_CAPTCHA = -9999
    }
}
