/*
 * Keeps one current announcement for a scene and reports it to a listener. init may first replay
 * the last announcement saved in shared preferences under a per-scene key. Each onPageIn then
 * fetches the list from the gateway on the coroutine scope, and onPageOut cancels that work. The
 * first entry with non-empty content becomes current and is saved; when there is none, the saved
 * one is removed and the listener hears it is empty.
 */
package com.cytavel.library.announcement

import android.content.Context
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.library.announcement.inter.IController
import com.cytavel.library.announcement.model.AnnouncementModel
import com.cytavel.networking.http.core.await
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * Loads a scene's announcements from the gateway each time the page comes in (first from the last
 * answer kept on disk when asked to) and tells the listener of the first one, or that there is none.
 */
class AnnouncementController : IController {
    private var context: Context? = null
    private var noticeType = 0
    private var listener: OnAnnouncementListener? = null
    private var current: AnnouncementModel? = null
    private val coroutineSupport = CoroutineSupport()

    override fun init(context: Context, noticeType: Int, firstLoadCache: Boolean) {
        // The application context is kept so that it outlives the page.
        this.context = context.applicationContext
        this.noticeType = noticeType
        if (firstLoadCache) {
            val cached = prefs()?.getString(cacheKey(), null)
            // A saved entry is reported before any network answer. Without one, nothing is
            // reported here.
            cached?.let { show(Gson().fromJson(it, AnnouncementModel::class.java)) }
        }
    }

    fun setOnAnnouncementListener(listener: OnAnnouncementListener?) {
        this.listener = listener
    }

    fun getCurrentAnnouncement(): AnnouncementModel? = current

    override fun onPageIn() {
        coroutineSupport.start()
        coroutineSupport.launch {
            // Any failed request ends this load without a callback, leaving the current
            // announcement and the cache as they were.
            val response = try {
                FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType)
                    .create(AnnouncementService::class.java).list(AnnouncementRequest(noticeType)).await()
            } catch (e: Exception) {
                return@launch
            }
            if (!response.isSuccess) return@launch
            // Entries with null or empty content are skipped. For example, contents "" then "Sale"
            // pick the second entry.
            val first = response.data?.firstOrNull { !it.content.isNullOrEmpty() }
            prefs()?.edit()?.apply {
                if (first == null) remove(cacheKey()) else putString(cacheKey(), Gson().toJson(first))
            }?.apply()
            show(first)
        }
    }

    override fun onPageOut() {
        coroutineSupport.cancel()
    }

    private fun show(model: AnnouncementModel?) {
        current = model
        if (model == null) listener?.onAnnouncementEmpty() else listener?.onAnnouncementLoaded(model)
    }

    private fun prefs() = context?.getSharedPreferences("library_announcement", Context.MODE_PRIVATE)

    /**
     * One cache entry per scene; for example, noticeType 3 uses key notice_3.
     */
    private fun cacheKey() = "notice_$noticeType"
}
