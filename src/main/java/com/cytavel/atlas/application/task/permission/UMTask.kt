package com.cytavel.atlas.application.task.permission

import android.content.Context
import com.blankj.utilcode.util.MetaDataUtils
import com.cytavel.bundlelibrary.util.AppUtils
import com.umeng.commonsdk.UMConfigure

/** Starts UMeng analytics with the app key from the manifest; run only after privacy consent. */
class UMTask(val context: Context) : Runnable {

    override fun run() {
        UMConfigure.init(context, MetaDataUtils.getMetaDataInApp("UMENG_APPKEY"), AppUtils.getSourceId(context),
            UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
