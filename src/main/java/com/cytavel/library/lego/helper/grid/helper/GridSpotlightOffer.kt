package com.cytavel.library.lego.helper.grid.helper

import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.CardManager
import com.cytavel.library.lego.helper.grid.model.GridListEntity
import com.cytavel.library.lego.helper.grid.model.GridSpotlight
import com.cytavel.ui.spotlight.ISpotLightView
import com.cytavel.ui.spotlight.SpotLightView
import com.cytavel.ui.spotlight.SpotLightViewConfig
import com.google.gson.Gson

/**
 * Offers the grid modules' spotlights to a page's guide: the first module whose items carry a
 * spotlight is asked about (event 0, then event 1); the guide hears which one showed or why none did.
 * A pending spotlight stays until [cancel]. With the page's [cards] it is drawn (a [SpotLightView] over
 * the grid module's view, in the guide's container) and counts as shown once drawn.
 */
class GridSpotlightOffer(private val guide: ISpotLightGuide, private val cards: CardManager? = null) {
    var pending: GridSpotlight? = null
        private set

    fun offer(modules: List<ModuleEntity>?) {
        if (pending != null) return
        val (module, grid) = modules?.firstNotNullOfOrNull { m -> toGrid(m.moduleData)?.let { m to it } } ?: return
        val first = grid.items?.firstOrNull { it.spotlight != null }?.spotlight
        val (dataOk, dataReason) = guide.canShowSpotlight(0, grid)
        if (!dataOk) {
            guide.onSpotlightNotShow(first, dataReason)
            return
        }
        // The guide may have cleared spotlights it showed before: take the first still there.
        val index = grid.items?.indexOfFirst { it.spotlight != null } ?: -1
        val spotlight = grid.items?.getOrNull(index)?.let { item ->
            item.spotlight?.also { if (it.gridGuid == null) it.gridGuid = item.guid }
        }
        val (drawOk, drawReason) = guide.canShowSpotlight(1, grid)
        if (drawOk && spotlight != null) {
            pending = spotlight
            if (cards == null) guide.onSpotlightShow(spotlight) else draw(cards, module.moduleKey, index, spotlight)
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

    /**
     * Once the list is laid out, over the grid's item [index] (the module's first view when its card
     * has no view per item): content tap = [click] 0, close or background = [cancel].
     */
    private fun draw(cards: CardManager, moduleKey: String?, index: Int, spotlight: GridSpotlight) {
        val list = cards.parentView
        list.post {
            if (pending !== spotlight) return@post
            val count = list.adapter?.itemCount ?: 0
            val start = (0 until count).firstOrNull { cards.getCardByPosition(it)?.key == moduleKey } ?: -1
            val position = (start + index).takeIf { start >= 0 && cards.getCardByPosition(it)?.key == moduleKey } ?: start
            val view = SpotLightView(list.context)
            view.headerRectOffset = guide.statusBarHeight
            view.footerRectOffset = guide.footerOffsetPx
            view.strictVisibleRect = true
            view.setup(object : SpotLightViewConfig {
                override fun resourceStyle() = SpotLightViewConfig.ResourceStyle.ImageResource
                override fun size() = spotlight.imageUrl
            })
            view.setOnClickContentListener(object : ISpotLightView.OnClickContentListener {
                override fun onContentClick(view: ISpotLightView, code: Int) {
                    view.dismiss()
                    click(0)
                }

                override fun onDismissClick(view: ISpotLightView, code: Int) {
                    view.dismiss()
                    cancel()
                }
            })
            view.showAtRecyclerViewInContainerView(list, position, guide.getAdvContainer(),
                { guide.onSpotlightShow(spotlight) }, { guide.onSpotlightNotShow(spotlight, it.name) })
        }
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
