package com.cytavel.library.lego.engine.service

import com.cytavel.library.lego.api.model.ModuleEntity

/**
 * Module lists a page has ready before its own cache or network answer.
 */
interface IPreLoadDataService {
    fun getModules(pageKey: String): MutableList<ModuleEntity>?
}
