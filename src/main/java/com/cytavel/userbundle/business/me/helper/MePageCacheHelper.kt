/*
 * Keeps each me-page section as a JSON string under its own key in a private SharedPreferences
 * file. Each save/get pair shares one key string, so both sides must use the same name. Saving
 * null deletes the key. Reading a missing or unparseable value gives null, so the page shows
 * nothing from the cache rather than failing. Writes use apply, so they finish asynchronously.
 */
package com.cytavel.userbundle.business.me.helper

import android.content.Context
import com.google.gson.Gson
import com.cytavel.userbundle.business.me.model.entity.GameInfo
import com.cytavel.userbundle.business.me.model.entity.MeHeaderInfo
import com.cytavel.userbundle.business.me.model.entity.MeMayiEnegyInfo
import com.cytavel.userbundle.business.me.model.entity.MePageInfo
import com.cytavel.userbundle.business.me.model.entity.MeVipInfo
import com.cytavel.userbundle.business.me.model.entity.RecentGameResp
import com.cytavel.userbundle.business.menu.model.entity.MineInfo

/** The me page's last answers, kept as JSON so the page shows them before fresh ones come. */
class MePageCacheHelper(context: Context) {
    /**
     * The file name is fixed, so all instances share one cache.
     */
    private val prefs = context.getSharedPreferences("user_me_page_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun save(key: String, value: Any?) {
        // Removing the key on null means a later read gives null rather than an older, stale
        // answer.
        prefs.edit().apply { if (value == null) remove(key) else putString(key, gson.toJson(value)) }.apply()
    }

    /**
     * Any parse exception, for example from JSON whose shape no longer fits the class, is treated
     * as no cached value.
     */
    private fun <T> read(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { try { gson.fromJson(it, type) } catch (e: Exception) { null } }

    fun savePageInfo(info: MePageInfo?) = save("pageInfo", info)
    fun getPageInfo() = read("pageInfo", MePageInfo::class.java)
    fun saveMineInfo(info: MineInfo?) = save("mineInfo", info)
    fun getMineInfo() = read("mineInfo", MineInfo::class.java)
    fun saveHeaderInfo(info: MeHeaderInfo?) = save("headerInfo", info)
    fun getHeaderInfo() = read("headerInfo", MeHeaderInfo::class.java)
    fun saveGameInfo(info: GameInfo?) = save("gameInfo", info)
    fun getGameInfo() = read("gameInfo", GameInfo::class.java)
    fun saveRecentGame(resp: RecentGameResp?) = save("recentGame", resp)
    fun getRecentGameResp() = read("recentGame", RecentGameResp::class.java)
    fun saveVipInfo(info: MeVipInfo?) = save("vipInfo", info)
    fun getVipInfo() = read("vipInfo", MeVipInfo::class.java)
    /**
     * This key is written and removed by clear like the others.
     */
    fun saveAntEnergyInfo(info: MeMayiEnegyInfo?) = save("antEnergy", info)

    /** Drops everything kept (on logout). */
    fun clear() = prefs.edit().clear().apply()
}
