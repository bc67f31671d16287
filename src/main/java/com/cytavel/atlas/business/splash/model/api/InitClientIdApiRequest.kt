/*
 * Request model for the "user.client.init" action, filled from app, device, user and preference
 * sources when it is built with a Context. Property initializers run in declaration order during
 * construction, so each value is a snapshot taken at that moment. The delivery and index-time
 * fields start as null and are filled afterwards by HuaweiInitProcessor.processRequest.
 */
package com.cytavel.atlas.business.splash.model.api

import android.content.Context
import android.os.Build

import com.blankj.utilcode.util.DeviceUtils
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.SysUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.deviceinfo.DeviceInfoUtil
import com.cytavel.deviceinfo.DeviceMeta
import com.cytavel.deviceinfo.PrivacyMeta
import com.cytavel.hiubt.utils.WANIPHelper
import com.cytavel.identityverify.util.PhoneInfoUtils
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.publicbundle.sp.SPHandle

@ActionValue("user.client.init")
class InitClientIdApiRequest(context: Context) : BaseApiModel() {
    var platform = 1
    var identifier: String? = SysUtils.getAppIdentifier(context)
    var appVersion: String? = AppUtils.getAppVersion(context)
    var phoneMode: String? = Build.MODEL
    var deviceName: String? = Build.DEVICE
    var osVersion: String? = Build.VERSION.RELEASE
    var sourceId: String? = AppUtils.getSourceId(context)
    var userGuid: String? = DBAccessor.getInstance().getUserAccessor().getUserGuid()
    var imei: String? = PrivacyMeta.getImei(context)
    /**
     * The elvis fallback turns a null OAID into an empty string, so this value is not null even
     * though its type allows it.
     */
    val oaId: String? = DeviceInfoUtil.Companion.getInstance().getOaid() ?: ""
    val androidId: String? = DeviceUtils.getAndroidID()
    val ip: String? = WANIPHelper.getWanIp()
    val userAgent: String? = DeviceMeta.getInstance(context).getUserAgent()
    /**
     * The MAC address is read only when PrivacyUtils reports agreement; otherwise the field is an
     * empty string.
     */
    val mac: String? = if (PrivacyUtils.isPrivacyAgreed(context)) {
        PhoneInfoUtils.getDeviceMacAddress(context)
    } else ""

    //华为互动信息
    var deliveryChannel: String? = null
    var deliveryTaskId: String? = null
    var callback: String? = null
    var indexEnterAgTime: String? = null
    var indexInstalledFinishTime: String? = null
    var indexStartDownloadTime: String? = null
    /**
     * When the preference keys are unset, pushFirm falls back to an empty string and pushChannel
     * falls back to "JG".
     */
    var pushFirm: String? = SPHandle.getInstance(context, "sp_hello_bike_app").getString("key_sp_push_firm", "")
    var pushChannel: String? = SPHandle.getInstance(context, "sp_hello_bike_app").getString("key_sp_push_channel", "JG")
    var brand: String = Build.BRAND ?: ""
}
