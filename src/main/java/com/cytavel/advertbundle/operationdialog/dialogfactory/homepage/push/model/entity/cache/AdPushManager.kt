package com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.cache

import com.cytavel.advertbundle.Advert
import com.cytavel.advertbundle.operationdialog.dialogfactory.homepage.push.model.entity.PushInfo
import com.cytavel.publicbundle.sp.SPHandle

/** Remembers which home pushes were shown, so each push is shown once. */
object AdPushManager {

    private const val SP_NAME = "sp_ad_home_push"
    private const val KEY_SHOWN = "shown_guids"

    private fun shown(): Set<String> =
        SPHandle.getInstance(Advert.getApplication(), SP_NAME).getString(KEY_SHOWN, "")
            .orEmpty().split(',').filter { it.isNotEmpty() }.toSet()

    /** The first push with a guid that has not been shown yet, or null. */
    @JvmStatic
    fun getPushInfo(list: List<PushInfo>): PushInfo? {
        val shown = shown()
        return list.firstOrNull { !it.guid.isNullOrEmpty() && it.guid !in shown }
    }

    @JvmStatic
    fun saveTip(guid: String?) {
        if (guid.isNullOrEmpty()) return
        val shown = shown()
        if (guid in shown) return
        SPHandle.getInstance(Advert.getApplication(), SP_NAME).putString(KEY_SHOWN, (shown + guid).joinToString(","))
    }
}
