package com.cytavel.userbundle.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.AbsoluteSizeSpan
import android.util.Base64
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helpers the user screens share: the stored login record, page and failure tracking, input and
 * context checks. The other names are the same helpers under the names callers use.
 */
object UserUtils {

    const val SP_LOGIN_INFO = "sp_user_login_success_userinfo"
    const val KEY_LOGIN_INFO = "user_login_success_userinfo"
    private const val CATEGORY = "usr"

    @JvmStatic
    fun isLogin(): Boolean = !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken())

    /** The stored login record, with the fresh credentials of [loginInfo] put over it. */
    @JvmStatic
    fun mergeLoginInfo(context: Context, loginInfo: LoginInfo): LoginInfo {
        val stored = SPHandle.getInstance(context, SP_LOGIN_INFO).getString(KEY_LOGIN_INFO)
            ?.let { JsonUtils.fromJson(it, LoginInfo::class.java) } ?: return loginInfo
        stored.token = loginInfo.token
        stored.key = loginInfo.key
        stored.ticket = loginInfo.ticket
        if (!TextUtils.isEmpty(loginInfo.guid)) stored.guid = loginInfo.guid
        if (!TextUtils.isEmpty(loginInfo.userNewId)) stored.userNewId = loginInfo.userNewId
        if (!TextUtils.isEmpty(loginInfo.mobile)) stored.mobile = loginInfo.mobile
        return stored
    }

    /** Keeps the record in the preferences and the user database alike. */
    @JvmStatic
    fun saveLoginInfo(context: Context, loginInfo: LoginInfo) {
        val json = JsonUtils.toJson(loginInfo)
        SPHandle.getInstance(context, SP_LOGIN_INFO).putString(KEY_LOGIN_INFO, json)
        val accessor = DBAccessor.getInstance().getUserAccessor()
        accessor.updateLoginInfo(json)
        if (!TextUtils.isEmpty(loginInfo.mobile)) accessor.updateMobile(loginInfo.mobile)
    }

    @JvmStatic
    fun updateUserInfo(context: Context, loginInfo: LoginInfo) = saveLoginInfo(context, mergeLoginInfo(context, loginInfo))

    /** A Sesame-credit deposit-free answer came with the login. */
    @JvmStatic
    fun needZmFree(loginInfo: LoginInfo?): Boolean = !TextUtils.isEmpty(loginInfo?.zmxyFreeResult)

    @JvmStatic
    fun needCheckZmFree(loginInfo: LoginInfo?): Boolean = needZmFree(loginInfo)

    /** Records who signed in (or registered, by [type]) with the analytics. */
    @JvmStatic
    fun bindUserGuid(context: Context?, guid: String, type: String) {
        HiUBT.getInstance().track(CustomUbtEvent("usr_bind_guid$type", CATEGORY).putBusinessInfo("guid", guid))
    }

    @JvmStatic
    fun trackRegister(context: Context?, guid: String, type: String) = bindUserGuid(context, guid, type)

    @JvmStatic
    fun reportRegister(context: Context?, guid: String, type: String) = bindUserGuid(context, guid, type)

    @JvmStatic
    fun setRegisterType(context: Context?, guid: String, type: String) = bindUserGuid(context, guid, type)

    @JvmStatic
    fun trackEvent(context: Context?, guid: String, type: String) = bindUserGuid(context, guid, type)

    /** Reports a failed step of signing in: [loginType] 0 code login, 1 Alipay; [step] names it. */
    @JvmStatic
    fun reportError(context: Context?, code: Any?, msg: String?, loginType: Int, step: String?) {
        HiUBT.getInstance().track(
            CustomUbtEvent("usr_login_fail", CATEGORY).putBusinessInfo(
                mapOf("code" to code?.toString().orEmpty(), "msg" to msg.orEmpty(),
                    "loginType" to loginType, "step" to step.orEmpty())
            )
        )
    }

    @JvmStatic
    fun reportLoginFail(context: Context?, code: Any?, msg: String?, loginType: Int, step: String?) =
        reportError(context, code, msg, loginType, step)

    /** Reports the failure as [reportError] does and shows its message. */
    @JvmStatic
    fun showErrorMessage(context: Context?, code: Any?, msg: String?, loginType: Int, step: String?) {
        reportError(context, code, msg, loginType, step)
        if (context != null && !TextUtils.isEmpty(msg)) HMUIToast.toast(context, msg)
    }

    @JvmStatic
    fun onPageStart(context: Context?, pageId: String) {
        HiUBT.getInstance().track(PageViewEvent(CATEGORY, pageId))
    }

    @JvmStatic
    fun onPageEnd(context: Context?, pageId: String) {
        HiUBT.getInstance().track(PageViewOutEvent(CATEGORY, pageId))
    }

    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)

    @JvmStatic
    fun formatTime(date: Date): String = formatDate(date)

    /** An activity (or the activity behind a wrapper) that is finishing or gone; null counts too. */
    @JvmStatic
    fun isActivityDestroyed(context: Context?): Boolean {
        var c = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        if (c !is Activity) return context == null
        return c.isFinishing || c.isDestroyed
    }

    @JvmStatic
    fun isContextFinished(context: Context?): Boolean = isActivityDestroyed(context)

    @JvmStatic
    fun isInvalidContext(context: Context?): Boolean = isActivityDestroyed(context)

    @JvmStatic
    fun isNumeric(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }

    /** A mainland mobile number: 11 digits starting with 1. */
    @JvmStatic
    fun isPhoneNumber(text: String?): Boolean = text != null && text.length == 11 && text.startsWith("1") && isNumeric(text)

    /** 13812345678 -> 138****5678; shorter input is given back as it is. */
    @JvmStatic
    fun maskMobile(mobile: String?): String {
        if (mobile == null || mobile.length < 11) return mobile.orEmpty()
        return mobile.substring(0, 3) + "****" + mobile.substring(7)
    }

    /** Shows or hides the password in [edit], with the icon for the new state; the cursor stays at the end. */
    @JvmStatic
    fun switchPasswordVisibility(icon: ImageView, edit: EditText, hiddenRes: Int, shownRes: Int) {
        val hidden = edit.transformationMethod is PasswordTransformationMethod
        edit.transformationMethod = if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        icon.setImageResource(if (hidden) shownRes else hiddenRes)
        edit.setSelection(edit.text?.length ?: 0)
    }

    @JvmStatic
    fun togglePswVisible(icon: ImageView, edit: EditText, hiddenRes: Int, shownRes: Int) =
        switchPasswordVisibility(icon, edit, hiddenRes, shownRes)

    /** Sets [hint] on [edit] in [sizeSp] whatever the text size is. */
    @JvmStatic
    fun setHintTextSize(edit: EditText, sizeSp: Int, hint: String) {
        val text = SpannableString(hint)
        text.setSpan(AbsoluteSizeSpan(sizeSp, true), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        edit.hint = text
    }

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())

    /** Placeholder head for the user's sex: 1 man, 2 woman, else neutral. */
    @JvmStatic
    fun getSexAvatarRes(sex: Int?): Int = when (sex) {
        1 -> R.drawable.user_head_male
        2 -> R.drawable.user_head_female
        else -> R.drawable.user_head_default
    }

    /** The file at [path] as Base64 (no line breaks), or null when it cannot be read. */
    @JvmStatic
    fun imageToBase64(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val file = File(path)
        if (!file.isFile) return null
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    /** The app's install channel. */
    @JvmStatic
    fun getChannelName(context: Context): String = AppUtils.getChannelId(context)

    /**
     * Opens the web page that settles a number held by another account (answer 7003 of a rebind):
     * the two accounts, the checked account, the number and its code, the face order, the scene,
     * the change type and the verification token go as its parameters.
     */
    @JvmStatic
    fun startAccountCheck(
        context: Context, currentUid: String?, occupiedUid: String?, encryptUid: String?, mobilePhone: String?,
        code: String?, faceOrderId: String?, scene: String, changeType: Int, verificationAuthToken: String?
    ) {
        val params = linkedMapOf(
            "currentUid" to currentUid, "occupiedUid" to occupiedUid,
            "encryptUid" to java.net.URLEncoder.encode(encryptUid ?: "", "UTF-8"), "mobilePhone" to mobilePhone,
            "code" to code, "faceOrderId" to faceOrderId, "scene" to scene, "changeType" to changeType.toString(),
            "verificationAuthToken" to verificationAuthToken
        ).entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        com.cytavel.bundlelibrary.util.WebStarter.with(context)
            .url(com.cytavel.userbundle.environment.UserH5Helper.getH5Url("rebind?$params")).start()
    }
}
