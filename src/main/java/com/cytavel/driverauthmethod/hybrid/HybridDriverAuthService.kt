/*
 * Bridges calls from a hybrid web page to a driver-auth method service and sends activity results
 * back to JavaScript. Each handler builds a ServiceCallContext holding some of activity, webView,
 * jsCallbackHandler or this bridge. It passes that context and the JsCallProto to one service
 * method; when the service is null, the handler does nothing and this class sends the page no
 * reply. The service is looked up once, lazily, through DriverAuthServiceManager and shared by
 * every handler, onActivityResult and onDestroy. onActivityResult gives every result to
 * easyCapture and the service first, then answers scan-code and album-photo results itself by
 * callback id.
 */
package com.cytavel.driverauthmethod.hybrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import com.cytavel.bundlelibrary.easycapture.EasyCaptureOrPick
import com.cytavel.bundlelibrary.web.util.WebBitmapUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.routerprotocol.service.driverauth.DriverAuthServiceManager
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext
import com.cytavel.routerprotocol.service.driverauth.services.IDriverAuthMethodService

import java.io.File

import org.json.JSONObject

/**
 * The name given here is also the tag used by the Logger calls below.
 */
@HybridService(name = "business/hitch")
class HybridDriverAuthService : BaseHybridService() {

    companion object {
        const val hitchServiceTag = "HybridHitchService"

        /**
         * Request codes compared in onActivityResult; this class matches only requestCodeScanCode
         * and REQUEST_CODE_ALBUM_PHOTO, and any other code is seen only by easyCapture and the
         * service.
         */
        const val requestCodeCameraCapture = 1001
        const val requestCodeGalleryPicker = 1002
        const val requestCodeScanCode = 1003
        const val REQUEST_CODE_ALBUM_PHOTO = 1004
        const val REQUEST_CODE_TAKE_PHOTO = 1005

        /**
         * Scan results are read through callbackIdKey and scanCodeResultKey, while album results
         * use the literal extras path, callbackId and isAlbum instead.
         */
        const val scanCodeResultKey = "key_scan_code_result"
        const val callbackIdKey = "key_callback_id"
        const val parseOcrParamKey = "key_parse_ocr_param"
        private const val uploadErrorText = "上传失败，请重新上传"
        const val expressCommonAddressStartEvent = "expressCommonAddressStart"
        const val expressCommonAddressEndEvent = "expressCommonAddressEnd"
    }

    /**
     * Receives every activity result when set; the ?. call skips it while it is null.
     */
    private var easyCapture: EasyCaptureOrPick? = null
    /**
     * Filled in init and resolved on the first getAuthService call; a null result is cached like
     * any other value, so later calls return null without a second lookup.
     */
    private val authServiceLazy: Lazy<IDriverAuthMethodService?> 

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        easyCapture?.onActivityResult(requestCode, resultCode, data)

        // The service sees every result, whatever the request code, before the local branches
        // below run, and it gets the same activity and callback handler.
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.onActivityResult(params, requestCode, resultCode, data)
        }

        // A scan result reaches JS only on RESULT_OK with both extras present and non-empty;
        // missing extras become empty strings, so no reply is sent.
        if (requestCode == requestCodeScanCode) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            val callbackId = data?.getStringExtra(callbackIdKey) ?: ""
            val scanCodeResult = data?.getStringExtra(scanCodeResultKey) ?: ""

            if (callbackId.isNotEmpty() && scanCodeResult.isNotEmpty()) {
                jsCallbackHandler.callbackOk(scanCodeResult, callbackId)
            }
        } else if (requestCode == REQUEST_CODE_ALBUM_PHOTO) {
            // Album results are handled whatever the resultCode; a missing isAlbum extra defaults
            // to 0, and an empty path or absent callbackId sends nothing.
            if (data != null) {
                val path = data.getStringExtra("path")
                val callbackId = data.getStringExtra("callbackId")
                val isAlbum = data.getIntExtra("isAlbum", 0)
                if (!TextUtils.isEmpty(path) && callbackId != null) {
                    this.sendImageToJs(path, isAlbum, callbackId)
                }
            }
        }

    }

    /**
     * Decodes the file at path and answers callbackId with JSON holding the encoded image, its
     * pixel width and height, the path and isAlbum; an empty path returns at once.
     */
    private fun sendImageToJs(path: String?, isAlbum: Int? = null, callbackId: String) {
        if (TextUtils.isEmpty(path)) {
            return
        } else {
            try {
                // decodeFile returns null for a missing or undecodable file, and the null check
                // below then skips the reply, so the page gets no callback.
                val bitmap = BitmapFactory.decodeFile(path)
                val photoStr = WebBitmapUtils.bitmapToString(bitmap)
                if (bitmap != null && photoStr != null) {
                    val jsonObject = JSONObject()
                    jsonObject.put("photoStr", photoStr)
                    jsonObject.put("width", bitmap.width)
                    jsonObject.put("height", bitmap.height)
                    jsonObject.put("photoPath", path)
                    // With the default null, JSONObject.put removes the isAlbum key rather than
                    // storing a value; onActivityResult always passes a number.
                    jsonObject.put("isAlbum", isAlbum)
                    jsCallbackHandler.callbackOk(jsonObject, callbackId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Uses a FileProvider uri on API 24+, a plain file uri before; null on failure.
    private fun toShareableUri(context: Context, file: File): Uri? {
        var uri: Uri? = null

        try {
            uri = if (Build.VERSION.SDK_INT >= 24) getFileProviderUri(context, file) else Uri.fromFile(file)
        } catch (e: Exception) {
        }

        return uri
    }

    /**
     * The authority is the package name plus ".provider"; getUriForFile throws if no provider with
     * that authority exists or the file lies outside its paths, and toShareableUri turns that into
     * null.
     */
    private fun getFileProviderUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.applicationInfo.packageName.toString() + ".provider", file)
    }

    /**
     * Shared by every handler; the first call runs the lookup set up in init.
     */
    fun getAuthService(): IDriverAuthMethodService? {
        return authServiceLazy.value
    }

    /**
     * Only webView is put into the context for checkAuthStatus; activity and jsCallbackHandler are
     * not set here.
     */
    @HybridMethod
    fun auditCityChanged(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.webView = webView
            service.checkAuthStatus(params, jsCallProto)
        }

    }

    /**
     * Delegates to jumpToHomeByvehicle, so the call ends in submitDriverInfo with the same
     * jsCallProto.
     */
    @HybridMethod
    fun closeWebView(jsCallProto: JsCallProto) {
        jumpToHomeByvehicle(jsCallProto)
    }

    /**
     * Forwards to startDriverAuth with only the activity in the context.
     */
    @HybridMethod
    fun downloadHelloTripAPP(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            service.startDriverAuth(params, jsCallProto)
        }

    }

    /**
     * Unlike the other handlers, this one checks activity before the service lookup; it passes
     * this bridge to reportAuthEvent and logs exceptions instead of rethrowing them.
     */
    @HybridMethod
    fun driverAuthCameraCapture(jsCallProto: JsCallProto) {
        try {
            if (activity != null) {
                val service: IDriverAuthMethodService? = getAuthService()
                if (service != null) {
                    val params: ServiceCallContext = ServiceCallContext()
                    params.context = activity
                    params.baseHybridService = this
                    service.reportAuthEvent(params, jsCallProto)
                }
            }
        } catch (e: Exception) {
            Logger.error("business/hitch", "driverAuthCameraCapture exception: ${e.message}")
        }

    }

    /**
     * Forwards to finishAuth with the activity and this bridge; any Exception, including one
     * thrown inside finishAuth, is logged under business/hitch.
     */
    @HybridMethod
    fun driverAuthGalleryPicker(jsCallProto: JsCallProto) {
        try {
            val service: IDriverAuthMethodService? = getAuthService()
            if (service != null) {
                val params: ServiceCallContext = ServiceCallContext()
                params.context = activity
                params.baseHybridService = this
                service.finishAuth(params, jsCallProto)
            }
        } catch (e: Exception) {
            Logger.error("business/hitch", "driverAuthGalleryPicker exception: ${e.message}")
        }

    }

    /**
     * Forwards to queryAuthProgress; like getStorageValue, helloDriveCheckPermission, kickLogout
     * and openFaceLiveness2, it hands the service the jsCallbackHandler that onActivityResult also
     * uses.
     */
    @HybridMethod
    fun getChannelName(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.queryAuthProgress(params, jsCallProto)
        }

    }

    /**
     * Forwards to getAuthResult with the activity and this bridge.
     */
    @HybridMethod
    fun getDriverLicenseOcrInfo(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.baseHybridService = this
            service.getAuthResult(params, jsCallProto)
        }

    }

    /**
     * Forwards to saveDraft with the activity and callback handler.
     */
    @HybridMethod
    fun getStorageValue(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.saveDraft(params, jsCallProto)
        }

    }

    /**
     * Forwards to openContract with the activity and callback handler.
     */
    @HybridMethod
    fun helloDriveCheckPermission(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.openContract(params, jsCallProto)
        }

    }

    /**
     * Forwards to openAuthGuide with the activity and this bridge.
     */
    @HybridMethod
    fun hitchTakePhotos(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.baseHybridService = this
            service.openAuthGuide(params, jsCallProto)
        }

    }

    /**
     * Forwards to uploadIdCard with only the activity in the context.
     */
    @HybridMethod
    fun jumpToDriverHome(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            service.uploadIdCard(params, jsCallProto)
        }

    }

    /**
     * Forwards to submitDriverInfo with only the activity; closeWebView also arrives here.
     */
    @HybridMethod
    fun jumpToHomeByvehicle(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            service.submitDriverInfo(params, jsCallProto)
        }

    }

    /**
     * Forwards to clearDraft with the activity and callback handler.
     */
    @HybridMethod
    fun kickLogout(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.clearDraft(params, jsCallProto)
        }

    }

    /**
     * Forwards to signContract with the activity and callback handler.
     */
    @HybridMethod
    fun openFaceLiveness2(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.jsCallbackHandler = jsCallbackHandler
            service.signContract(params, jsCallProto)
        }

    }

    /**
     * Forwards to openCameraPage with the activity and this bridge; any result from an activity it
     * starts through the bridge comes back through onActivityResult to the service.
     */
    @HybridMethod
    fun openHitchWebview(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            params.baseHybridService = this
            service.openCameraPage(params, jsCallProto)
        }

    }

    /**
     * Forwards to selectCity with only the activity in the context.
     */
    @HybridMethod
    fun sendEventLog(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            service.selectCity(params, jsCallProto)
        }

    }

    /**
     * Passes null instead of a ServiceCallContext, so cancelAuth receives only jsCallProto.
     */
    @HybridMethod
    fun sendEventToNative(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            service.cancelAuth(null, jsCallProto)
        }

    }

    /**
     * Forwards to getUserInfo with only the activity in the context.
     */
    @HybridMethod
    fun setStorageValue(jsCallProto: JsCallProto) {
        val service: IDriverAuthMethodService? = getAuthService()
        if (service != null) {
            val params: ServiceCallContext = ServiceCallContext()
            params.context = activity
            service.getUserInfo(params, jsCallProto)
        }

    }

    /**
     * Lets the service clean up first; an Exception from onServiceDestroy is logged and does not
     * stop super.onDestroy.
     */
    override fun onDestroy() {
        try {
            val service: IDriverAuthMethodService? = getAuthService()
            if (service != null) {
                service.onServiceDestroy()
            }
        } catch (e: Exception) {
            Logger.error("business/hitch", "onDestroy exception: ${e.message}")
        }

        super.onDestroy()
    }

    /**
     * The lambda runs on first access, not at construction; getDriverAuthMethodService is called
     * only when the business service is non-null.
     */
    init {
        authServiceLazy = lazy {
          val parentService: IDriverAuthBusinessService? = DriverAuthServiceManager.getBusinessService()
          parentService?.getDriverAuthMethodService()
        }
    }
}
