/*
 * Converts authentication analytics events into HiUBT event objects and hands each one to the
 * shared HiUBT instance. onEvent picks the event type from the AuthEvent subtype: page events
 * become ExposeEvent, click events become ClickButtonEvent, and any other subtype is dropped
 * without being tracked. trackClick and trackPage build their event directly, and trackPage sends
 * a PageViewEvent rather than an exposure. On every path the vararg pairs are first flattened into
 * a business-info map, and trackEvent is the single exit.
 */
package com.cytavel.facebundle.ubt

import android.content.Context
import com.cytavel.facebundle.ubt.event.AuthClickEvent
import com.cytavel.facebundle.ubt.event.AuthEvent
import com.cytavel.facebundle.ubt.event.AuthPageEvent
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent

object AuthUbt {

    const val FACE_AUTH_UBT_PAGE_ID = "risk_face_auth_page"
    const val FACE_AUTH_UBT_CATEGORY = "risk"
    const val AUTH_UBT_CATEGORY = "人脸识别"

    fun onEvent(context: Context?, event: AuthEvent, vararg params: Pair<String, String>) {
        // The when is used as an expression, so the else branch's return leaves onEvent entirely
        // and an unsupported subtype never reaches trackEvent.
        val ubtEvent: BaseUbtEvent = when (event) {
            is AuthPageEvent -> {
                ExposeEvent(
                    event.categoryId,
                    event.pageId,
                    event.moduleId,
                    event.contentId,
                    event.exposureTimes
                ).apply {
                    putAllBusinessInfo(params.toHashMap())
                }
            }
            is AuthClickEvent -> {
                ClickButtonEvent(
                    event.categoryId,
                    event.pageId,
                    event.buttonName
                ).apply {
                    putAllBusinessInfo(params.toHashMap())
                }
            }
            else -> return
        }

        trackEvent(ubtEvent)
    }

    fun trackClick(event: AuthClickEvent, vararg params: Pair<String, String>) {
        ClickButtonEvent(
            event.categoryId,
            event.pageId,
            event.buttonName
        ).apply {
            putAllBusinessInfo(params.toHashMap())
        }.also {
            trackEvent(it)
        }
    }

    fun trackPage(event: AuthPageEvent, vararg params: Pair<String, String>) {
        PageViewEvent(
            event.categoryId,
            event.pageId
        ).apply {
            putAllBusinessInfo(params.toHashMap())
        }.also {
            trackEvent(it)
        }
    }

    /**
     * Values are typed Any? so that null values can be skipped rather than stored, and the rest
     * are stored through toString. When a key repeats, the later pair wins: ("a","1"), ("a","2")
     * gives a=2.
     */
    private fun Array<out Pair<String, Any?>>.toHashMap(): HashMap<String, String> {
        val hashMap = hashMapOf<String, String>()
        forEach { pair ->
            pair.second?.let {
                hashMap[pair.first] = it.toString()
            }
        }
        return hashMap
    }

    /**
     * HiUBT.getInstance() is looked up on every call rather than cached.
     */
    private fun trackEvent(event: BaseUbtEvent) {
        HiUBT.getInstance().track(event)
    }

}
