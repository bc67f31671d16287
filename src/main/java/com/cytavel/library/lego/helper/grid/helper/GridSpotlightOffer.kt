package com.cytavel.library.lego.helper.grid.helper

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.library.lego.helper.grid.model.GridSpotlight
import com.google.gson.Gson

/**
 * Offers the grid modules' spotlights to a page's guide: the first module whose items carry a
 * spotlight is asked about (event 0, then event 1); the guide hears which one showed or why none did.
 * A pending spotlight stays until [cancel].
 */
class GridSpotlightOffer(private val guide: ISpotLightGuide) {
    var pending: GridSpotlight? = null
        private set

    fun offer(modules: List<ModuleEntity>?) {
        if (pending != null) return
        val grid = modules?.firstNotNullOfOrNull { toGrid(it.moduleData) } ?: return
        val first = grid.items?.firstOrNull { it.spotlight != null }?.spotlight
        val (dataOk, dataReason) = guide.canShowSpotlight(0, grid)
        if (!dataOk) {
            guide.onSpotlightNotShow(first, dataReason)
            return
        }
        // The guide may have cleared spotlights it showed before: take the first still there.
        val spotlight = grid.items?.firstOrNull { it.spotlight != null }?.let { item ->
            item.spotlight?.also { if (it.gridGuid == null) it.gridGuid = item.guid }
        }
        val (drawOk, drawReason) = guide.canShowSpotlight(1, grid)
        if (drawOk && spotlight != null) {
            pending = spotlight
            guide.onSpotlightShow(spotlight)
        } else {
            guide.onSpotlightNotShow(spotlight ?: first, drawReason)
        }
    }

    /** The user tapped the pending spotlight (reason 0 = go to its page). */
    fun click(reason: Int) {
        val spotlight = pending ?: return
        guide.onSpotlightClick(spotlight.jumpUrl, spotlight.businessType, reason, spotlight)
    }

    fun cancel() {
        pending = null
    }

    private fun toGrid(data: Any?): GridListEntity? {
        if (data !is Map<*, *> || data["items"] !is List<*>) return null
        return try {
            val gson = Gson()
            gson.fromJson(gson.toJson(data), GridListEntity::class.java)
                ?.takeIf { grid -> grid.items?.any { it.spotlight != null } == true }
        } catch (e: Exception) {
            null
        }
    }
}
