/*
 * Implements the driver-auth H5 service. Nearly every handler first offers the call to the
 * optional commonMethod and runs its own local fallback only when that call does not return true;
 * the fallbacks often do something other than their names suggest, such as uploadIdCard routing to
 * the home page. Camera and gallery picking take two steps: reportAuthEvent or finishAuth asks for
 * permission, stores the pending proto (plus a photo path and Uri for the camera) and starts an
 * activity with request code 1008 or 1009. onActivityResult later passes that stored state to
 * DriverAuthPhotoHelper inside a lifecycle coroutine. The pending fields belong to this instance
 * and are cleared on destroy, on a failed result and after each handled result.
 */
package com.alnovel.business.router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.carkey.hybrid.JsCallProto
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl
import com.cytavel.bundlelibrary.phWeb.hybrid.event.CommonPostEvent
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.bundlelibrary.web.hybrid.model.EventLogModel
import com.cytavel.publicbundle.utils.FileUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext
import com.cytavel.routerprotocol.service.driverauth.services.BaseDriverAuthCommonMethodImpl
import com.cytavel.routerprotocol.service.driverauth.services.IDriverAuthMethodService
import com.cytavel.userbundle.utils.UserUtils
import com.alnovel.business.driverauth.CaptureNewActivity
import com.alnovel.business.driverauth.OcrActivity
import com.alnovel.business.driverauth.helper.DriverAuthPhotoHelper
import com.alnovel.business.hybrid.model.DriverHybridSpParam
import com.alnovel.business.hybrid.model.HomeRouterParams
import com.alnovel.business.hybrid.model.OcrParseParam
import com.alnovel.business.hybrid.model.OpenUrlParam
import com.alnovel.business.model.FaceResultParam
import com.alnovel.business.permission.VehiclePermissionDelegate
import com.alnovel.business.utils.DriverAuthSpUtils
import com.alnovel.business.utils.getUriFromFile
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.Serializable
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 司机认证 H5 接口实现（对应 IDriverAuthMethodService）。
 *
 * 通用能力优先交给 commonMethod 处理，未处理时走本类的默认实现。
 *
 * @param commonMethod 通用方法实现（允许为 null）
 */
class DriverAuthMethodServiceImpl(val commonMethod: BaseDriverAuthCommonMethodImpl?) :
    IDriverAuthMethodService {

    // 灰度开关：为 true 时用 WebStarter 打开链接，否则走 Bifrost
    private val mGreySwitchMpass: Boolean by lazy { false }

    // 待处理 JS 请求（拍照 / 相册，结果返回时回传 callbackId）
    private var mDriverAuthCameraProto: JsCallProto? = null
    /**
     * Absolute path of the PNG that reportAuthEvent creates for the camera to write into; it is
     * passed to the camera-result helper together with the Uri below.
     */
    private var mDriverAuthCameraImagePath: String? = null
    /**
     * Uri given to the camera as EXTRA_OUTPUT, so the photo is written there rather than returned
     * in the result Intent; that is why branch 1008 passes this field instead of the returned
     * data.
     */
    private var mDriverAuthCameraUri: Uri? = null
    /**
     * Proto saved by finishAuth before ACTION_PICK starts, so the gallery result (code 1009) can
     * answer the right JS callback.
     */
    private var mDriverAuthGalleryProto: JsCallProto? = null

    /**
     * 清除 cameraProto / cameraImagePath / galleryProto / cameraUri
     */
    private fun clearState() {
        mDriverAuthCameraProto = null
        mDriverAuthCameraImagePath = null
        mDriverAuthCameraUri = null
        mDriverAuthGalleryProto = null
    }

    /**
     * Drops any pending proto so that nothing is answered after the service has been torn down.
     */
    override fun onServiceDestroy() {
        clearState()
    }

    override fun onActivityResult(
        serviceCallContext: ServiceCallContext?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // 如果返回结果为失败 则清空处理字段
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled or failed camera or gallery activity ends here, and the stale proto is
            // dropped so that a later result cannot answer it by mistake.
            clearState()
            Log.d("business/hitch", "handleActivityResult resultCode not success")
            return
        }

        // The helpers need a context; without one the result cannot be processed, so the state is
        // cleared right away.
        val context = serviceCallContext?.context ?: run {
            clearState()
            Log.d("business/hitch", "handleActivityResult context invalid")
            return
        }

        // The coroutine is launched only when the context is a LifecycleOwner; otherwise job is
        // null and the check after this block clears the state instead.
        val job: Job? = (context as? LifecycleOwner)?.lifecycleScope?.launch {
            try {
                // Any other request code matches no branch, including 1003 and 1004, which this
                // class starts. The finally block still clears every pending field.
                when (requestCode) {
                    // Camera result: the returned Intent is ignored, and the stored Uri and path
                    // written by reportAuthEvent are used instead.
                    1008 ->
                        DriverAuthPhotoHelper.handleDriverAuthCameraResult(
                            context = context,
                            serviceCallContext = serviceCallContext,
                            jsCallProto = mDriverAuthCameraProto,
                            data = mDriverAuthCameraUri,
                            photoPath = mDriverAuthCameraImagePath,
                        )

                    // Gallery result: the picked image's Uri travels in the returned Intent, so
                    // data is passed through as it is.
                    1009 ->
                        DriverAuthPhotoHelper.handleDriverAuthGalleryResult(
                            context = context,
                            serviceCallContext = serviceCallContext,
                            jsCallProto = mDriverAuthGalleryProto,
                            data = data,
                        )
                }
            } catch (e: Exception) {
                Log.d("business/hitch", "handleActivityResult exception: ${e.message}")
            } finally {
                // Runs after success, after a caught exception and on coroutine cancellation, so a
                // stored proto is given to the helpers at most once.
                clearState()
            }
        }
        // 无法在生命周期作用域中处理结果时直接清空
        if (job == null) {
            clearState()
        }
    }

    /**
     * Returns the raw proto.model string as the "model" extra with RESULT_OK through the context's
     * webView holder; any exception is only printed.
     */
    override fun checkAuthStatus(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        try {
            val intent = Intent()
            intent.putExtra("model", proto.model)
            serviceCallContext?.webView?.setResult(Activity.RESULT_OK, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startDriverAuth(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        // 优先走 commonMethod 通用转发
        if (commonMethod?.downloadHelloTripAPP(serviceCallContext, proto) == true) return
        try {
            // 1.得到对应的 url
            val model = proto.model
            // Throws when the model is not JSON or has no "url" key; the catch below swallows it,
            // so no activity starts.
            val url = JSONObject(model).getString("url")
            val intent = Intent().apply {
                // 2.指定动作
                action = Intent.ACTION_VIEW
                // 3.指定数据
                val parse = Uri.parse(url)
                // With ACTION_VIEW and a parsed Uri, the system chooses the handler, so an http
                // URL usually opens a browser; a missing handler throws and is caught below.
                data = parse
            }
            // 4.跳转
            serviceCallContext?.context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun submitDriverInfo(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        // The fallback finishes the host only when the context is an Activity; for any other
        // context it does nothing.
        if (commonMethod?.jumpToHomeByvehicle(serviceCallContext, proto) == true) return
        Log.i("business/hitch", "jumpToHomeByvehicle")
        try {
            (serviceCallContext?.context as? Activity)?.finish()
        } catch (e: Exception) {
            Log.i("business/hitch", "jumpToHomeByvehicle报错了")
        }
    }

    override fun uploadIdCard(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.jumpToDriverHome(serviceCallContext, proto) == true) return
        Log.i("business/hitch", "jumpToDriverHome")
        // Parsed before the null check; a missing businessType is still put into the extra as
        // null.
        val jsonUtils = JsonUtils.fromJson(proto.model, HomeRouterParams::class.java)
        if (serviceCallContext == null) return
        try {
            val ctx = serviceCallContext.context ?: return
            HelloRouter.build(ctx, "/app/home")
                .putExtra("businessType", jsonUtils?.businessType)
                .start()
        } catch (e: Exception) {
            Log.i("business/hitch", "jumpToDriverHome报错了")
        }
    }

    override fun uploadLicense(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        Log.i("business/hitch", "closeWebView")
        try {
            // Delegates to submitDriverInfo, so commonMethod.jumpToHomeByvehicle gets the first
            // chance and the fallback finishes the Activity.
            submitDriverInfo(serviceCallContext, proto)
        } catch (e: Exception) {
            Log.i("business/hitch", "closeWebView报错了")
        }
    }

    override fun getAuthResult(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val ctx = serviceCallContext?.context ?: return
        // A model that cannot be parsed becomes a default OcrParseParam, so the uploadType checks
        // below still run.
        val model = JsonUtils.fromJson(proto.model, OcrParseParam::class.java) ?: OcrParseParam()
        val inputUploadTypes = model.uploadTypes
        // 未传 uploadTypes 时用单个 uploadType 兜底，两者都没有则不处理
        if (inputUploadTypes.isNullOrEmpty()) {
            // Example: uploadTypes is empty and uploadType is 2, giving uploadTypes = ["2"] and
            // the old process; if both are missing, the method returns without starting OCR.
            val inputUploadType = model.uploadType ?: return
            model.uploadTypes = arrayOf(inputUploadType.toString())
            model.isUseNewProcess = false
        }
        // Copies the JS callbackId into the serialized params, so the OCR screen can link its
        // result back to this call.
        model.callbackId = proto.callbackId
        val intent = Intent(ctx, OcrActivity::class.java)
        intent.putExtra("key_parse_ocr_param", model as Serializable)
        // Request code 1003; onActivityResult in this class has no branch for it.
        serviceCallContext.baseHybridService?.startActivityForResult(intent, 1003)
    }

    override fun openCameraPage(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.openHitchWebview(serviceCallContext, proto) == true) return
        val model = JsonUtils.fromJson(proto.model, OpenUrlParam::class.java)
        val url = model?.url ?: return
        val ctx = serviceCallContext?.context ?: return
        // mGreySwitchMpass is a lazy constant false, so the Bifrost branch is the one that runs.
        if (mGreySwitchMpass) {
            WebStarter.with(ctx).setUrl(url).start()
        } else {
            // 走 Bifrost 服务（H5 跳转）
            BiFrostServiceManager.getBiFrostService()?.startHelloH5Url(ctx, url)
        }
    }

    override fun selectCity(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.sendEventLog(serviceCallContext, proto) == true) return
        Log.i("business/hitch", "sendEventLog")
        if (serviceCallContext == null) return
        try {
            val ctx = serviceCallContext.context ?: return
            // A model that cannot be parsed is turned into an exception here, to reach the catch
            // and the log line.
            val eventLog = JsonUtils.fromJson(proto.model, EventLogModel::class.java) ?: throw RuntimeException()
            val event = eventLog.event
            @Suppress("UNCHECKED_CAST")
            val attribute: Map<String, String>? = eventLog.attribute as Map<String, String>?
            if (attribute == null) {
                // A null attribute map selects the Umeng overload without attributes; otherwise
                // the map is sent with the event.
                MobclickAgent.onEvent(ctx, event)
            } else {
                MobclickAgent.onEvent(ctx, event, attribute)
            }
        } catch (e: Exception) {
            Log.i("business/hitch", "sendEventLog报错了")
        }
    }

    override fun queryAuthProgress(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.getChannelName(serviceCallContext, proto) == true) return
        Log.i("business/hitch", "getChannelName")
        if (serviceCallContext == null) return
        try {
            val ctx = serviceCallContext.context ?: return
            val jsCallbackHandler = serviceCallContext.jsCallbackHandler ?: return
            val json = UserUtils.getChannelName(ctx)
            // The channel name is serialized to JSON before the callback; a null callbackId is
            // replaced with an empty string.
            jsCallbackHandler.callbackOk(JsonUtils.toJson(json), proto.callbackId ?: "")
        } catch (e: Exception) {
            Log.i("business/hitch", "getChannelName报错了")
        }
    }

    override fun cancelAuth(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.sendEventToNative(serviceCallContext, proto) == true) return
        // Posts the raw model string to the default EventBus; the event is handled by whatever
        // subscribes to CommonPostEvent.
        EventBus.getDefault().post(CommonPostEvent(proto.model))
    }

    override fun openAuthGuide(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val ctx = serviceCallContext?.context ?: return
        try {
            val intent = Intent(ctx, CaptureNewActivity::class.java)
            // The raw params and the callbackId are both forwarded, and the page is started with
            // request code 1004; any exception is silently ignored.
            intent.putExtra("params", proto.model)
            intent.putExtra("callbackId", proto.callbackId)
            serviceCallContext.baseHybridService?.startActivityForResult(intent, 1004)
        } catch (e: Exception) {
        }
    }

    override fun getUserInfo(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val ctx = serviceCallContext?.context ?: return
        val model = JsonUtils.fromJson(proto.model, DriverHybridSpParam::class.java) ?: return
        val spKey = model.spKey ?: return
        // Writes a single preference. A spValue that is not a String is stored as "", for example
        // a number 5 becomes "".
        DriverAuthSpUtils.getSpHandle(ctx).putString(spKey, model.spValue as? String ?: "")
    }

    override fun saveDraft(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val handler = serviceCallContext?.jsCallbackHandler ?: return
        val ctx = serviceCallContext.context
        val model = JsonUtils.fromJson(proto.model, DriverHybridSpParam::class.java)
        if (model != null && !TextUtils.isEmpty(model.spKey) && ctx != null) {
            // Reads the stored value for spKey; if nothing is stored, the model keeps the spValue
            // sent by the page.
            val value = DriverAuthSpUtils.getSpHandle(ctx).getString(model.spKey)
            if (value != null) model.spValue = value
        }
        // Answers even when parsing failed or spKey was empty, with whatever model resulted.
        handler.callbackOk(JsonUtils.toJson(model), proto.callbackId)
    }

    override fun clearDraft(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.kickLogout(serviceCallContext, proto) == true) return
        val ctx = serviceCallContext?.context ?: return
        val cmd: LogoutCommand = LogoutCommandImpl(ctx, object : LogoutCommand.Callback {
            override fun onLogoutFinish() {
                // The JS caller is answered with "true" only once the logout command reports that
                // it has finished.
                serviceCallContext.jsCallbackHandler?.callbackOk("true", proto.callbackId)
            }
        })
        cmd.execute()
    }

    override fun openContract(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        if (commonMethod?.checkPermission(serviceCallContext, proto) == true) return
        // The fallback reports "true" without checking any permission.
        serviceCallContext?.jsCallbackHandler?.callbackOk("true", proto.callbackId)
    }

    override fun signContract(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        // 人脸活体检测优先走 commonMethod
        if (commonMethod?.openFaceLiveness2(serviceCallContext, proto) == true) return
        // The fallback answers code 1 with an empty error and starts no face-liveness flow.
        val faceResultParam = FaceResultParam()
        faceResultParam.code = 1
        faceResultParam.error = ""
        serviceCallContext?.jsCallbackHandler?.callbackOk(JsonUtils.toJson(faceResultParam), proto.callbackId)
    }

    override fun reportAuthEvent(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val ctx = serviceCallContext?.context ?: return
        try {
            VehiclePermissionDelegate(ctx, object : VehiclePermissionDelegate.PermissionCallback {
                override fun onAllowed() {
                    // Stored only once permission is granted; a second capture before the result
                    // arrives replaces the earlier proto, path and Uri.
                    mDriverAuthCameraProto = proto
                    // Example: the directory plus "cameraImg", a random UUID and ".png". The UUID
                    // keeps each capture's file unique, and no separator is inserted after the
                    // directory string.
                    val cameraImgPath = FileUtils.getFileDirPath(ctx) + "cameraImg" + UUID.randomUUID() + ".png"
                    val uri = getUriFromFile(ctx, File(cameraImgPath))
                    mDriverAuthCameraImagePath = cameraImgPath
                    mDriverAuthCameraUri = uri
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    serviceCallContext.baseHybridService?.startActivityForResult(intent, 1008)
                }

                // On refusal nothing is stored and the JS callback is never answered.
                override fun onRefused() {
                }
            }).requestCameraPermission()
        } catch (e: Exception) {
            // Only the camera fields are reset here; a pending gallery proto is kept.
            mDriverAuthCameraProto = null
            mDriverAuthCameraImagePath = null
            mDriverAuthCameraUri = null
            Log.i("business/hitch", "driverAuthCameraCapture异常: ${e.message}")
        }
    }

    override fun finishAuth(serviceCallContext: ServiceCallContext?, proto: JsCallProto) {
        val ctx = serviceCallContext?.context ?: return
        try {
            VehiclePermissionDelegate(ctx, object : VehiclePermissionDelegate.PermissionCallback {
                override fun onAllowed() {
                    mDriverAuthGalleryProto = proto
                    val intent = Intent(Intent.ACTION_PICK)
                    // Picks from external images of any image type; the chosen item's Uri comes
                    // back as the data of the result Intent.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                    serviceCallContext.baseHybridService?.startActivityForResult(intent, 1009)
                }

                override fun onRefused() {
                }
            }).requestStoragePermissions()
        } catch (e: Exception) {
            mDriverAuthGalleryProto = null
            // The proto cleared just above is the one stored before the failure, so a later result
            // with code 1009 has no proto to answer.
            Log.i("business/hitch", "driverAuthGalleryPicker异常: ${e.message}")
        }
    }
}
