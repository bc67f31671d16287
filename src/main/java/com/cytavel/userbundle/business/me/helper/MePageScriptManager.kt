package com.cytavel.userbundle.business.me.helper

import android.content.Context
import com.cytavel.userbundle.business.me.model.entity.GridInfo
import com.cytavel.userbundle.business.me.model.entity.ScriptInfo

/**
 * The badges of one grid: each script puts its image on the entry of the same guid until the user
 * taps that entry; a tapped script is remembered and not shown again.
 */
class MePageScriptManager(context: Context) {
    private val seen = context.getSharedPreferences("user_me_page_scripts", Context.MODE_PRIVATE)
    private var grids: List<GridInfo> = emptyList()
    private var scripts: List<ScriptInfo> = emptyList()

    fun bindData(grids: List<GridInfo>?, scripts: List<ScriptInfo>?) {
        this.grids = grids.orEmpty()
        this.scripts = scripts.orEmpty()
    }

    private fun scriptOf(grid: GridInfo) = scripts.firstOrNull { it.guid != null && it.guid == grid.guid }

    fun runScripts() {
        grids.forEach { grid ->
            val script = scriptOf(grid) ?: return@forEach
            grid.scriptUrl = if (seen.getBoolean(script.scriptId ?: script.guid, false)) null else script.scriptUrl
        }
    }

    fun onGridClick(grid: GridInfo) {
        val script = scriptOf(grid) ?: return
        seen.edit().putBoolean(script.scriptId ?: script.guid, true).apply()
        grid.scriptUrl = null
    }
}
