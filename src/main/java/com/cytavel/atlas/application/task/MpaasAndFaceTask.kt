/*
 * Initializes face auth and the mPaaS container through the BiFrost service, then blocks its
 * startup thread until that init reports back. run polls for up to one second for the service
 * instance. It then registers a callback that releases the latch and notifies the optional
 * InitCallBack, and starts initMPaaS. If no service turns up, both are released at once.
 */
package com.cytavel.atlas.application.task

import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bifrost.services.IBifrostInitCallback
import com.cytavel.facebundle.FaceAuth
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.startup.task.MainTask
import com.cytavel.startup.task.Task
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

class MpaasAndFaceTask: MainTask() {

    override fun needWait(): Boolean {
        return true
    }

    override fun dependsOn(): MutableList<Class<out Task>>? {
        return ArrayList<Class<out Task>>().apply {
            add(UriRouterTask::class.java)
        }
    }

    override fun run() {
        // Without privacy consent nothing is initialized, the latch is never counted down, and
        // initCallback is never called.
        if (!PrivacyUtils.isPrivacyAgreed(mContext)) return

        FaceAuth.init(mContext)
        Logger.d("MpaasAndFaceTask", "task = = = = = MpaasAndFaceTask start")
        //防止获取实例失败
        val startTime = System.currentTimeMillis()
        // The loop re-checks with no pause until the service is non-null or 1000 ms have passed.
        // The null event is reported only on the first pass.
        while (BiFrostServiceManager.getBiFrostService() == null && (System.currentTimeMillis() - startTime < 1000)) {
            Logger.d("MpaasAndFaceTask", "task = = = = = MpaasAndFaceTask is null")
            //上报空数据
            if (!hasUbtBifNull){
                hasUbtBifNull = true
                HiUBT.getInstance().report(CustomUbtEvent("MpaasAndFaceTask_BiFrostService_null", "ecoexpress"))
            }
        }
        Logger.d("MpaasAndFaceTask", "task = = = = = MpaasAndFaceTask get ====="+BiFrostServiceManager.getBiFrostService())
        BiFrostServiceManager.getBiFrostService()?.apply {
            addInitCallback(object : IBifrostInitCallback {
                // The callback reports a failure together with its message. It sets the custom
                // user agent in both outcomes.
                override fun initFinish(isSuccess: Boolean, message: String) {
                    countDown.countDown()
                    initCallback?.finish()
                    if (!isSuccess) {
                        HiUBT.getInstance().report(CustomUbtEvent("MpaasAndFaceTask_init_fail", "ecoexpress").apply {
                            putBusinessInfo("message", message)
                        })
                    }
                    setCustomUserAgent("systemCode=12")
                }
            })
            initMPaaS(mContext)
        } ?: run {
            countDown.countDown()
            initCallback?.finish()
        }
        // Blocks until initFinish is called, whether init succeeded or not; without the H5 container nothing waits.
        countDown.await()

    }


    /**
     * Returns this, so the call can be chained onto construction before the task runs.
     */
    fun setCountDown(initCallback: InitCallBack): MpaasAndFaceTask {
        this.initCallback =  initCallback
        return this
    }

    interface InitCallBack{
        fun finish()
    }

    var initCallback:InitCallBack? = null


    /**
     * The count is one, so a single countDown from either branch releases await.
     */
    val countDown = CountDownLatch(1)
    var hasUbtBifNull = false
}
