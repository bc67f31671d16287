/*
 * Forwards face re-verification and account-opening declaration requests to whatever
 * ISecurityCenterService the Router holds under "ISecurityCenterServiceKey". Each method looks the
 * service up again on every call, so they keep no state and may be called in any order. With no
 * registered implementation the getters return null and the open methods only log.
 */
package com.cytavel.routerprotocol.service.securitycenter

import android.content.Context
import android.util.Log

import com.sankuai.waimai.router.Router

/**
 * 安全中心
 */
object SecurityCenterManger {

    //==========================================================================================人脸重验证

    /** 获取人脸重验证页面 path */
    fun getFaceAuthActivityName(): String? {
        val service = Router.getService(ISecurityCenterService::class.java, "ISecurityCenterServiceKey")
        return service?.getSCFaceAuthActivityName()
    }

    /**
     * 人脸重验证
     */
    fun openFaceAuthActivity(context: Context?, authItems: Array<String>, url: String) {
        val service = Router.getService(ISecurityCenterService::class.java, "ISecurityCenterServiceKey")
        // The log records only whether the lookup found an implementation; the call below is
        // skipped on null.
        if (service == null) {
            Log.i("xxxx", "serviceImpl 是空的")
        } else {
            Log.i("xxxx", "serviceImpl 不是空的")
        }
        service?.openSCFaceAuthActivity(context, authItems, url)
    }

    //==========================================================================================人脸重验证end

    //==========================================================================================开户声明start
    /** 获取开户声明页面 path */
    fun getFaceDeclareActivityName(): String? {
        val service = Router.getService(ISecurityCenterService::class.java, "ISecurityCenterServiceKey")
        return service?.getSCFaceDeclareActivity()
    }

    /**
     * sc人脸开户声明逻辑
     */
    fun openFaceDeclareActivity(context: Context?, authItems: Array<String>, url: String) {
        // Same lookup and null handling as openFaceAuthActivity, passing authItems and url through
        // unchanged.
        val service = Router.getService(ISecurityCenterService::class.java, "ISecurityCenterServiceKey")
        if (service == null) {
            Log.i("xxxx", "serviceImpl 是空的")
        } else {
            Log.i("xxxx", "serviceImpl 不是空的")
        }
        service?.openSCFaceDeclareActivity(context, authItems, url)
    }
    //==========================================================================================开户声明end
}
