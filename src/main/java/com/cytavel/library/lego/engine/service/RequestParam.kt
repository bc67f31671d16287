package com.cytavel.library.lego.engine.service

/**
 * A page's data request; moduleKeys narrows it to some modules.
 */
class RequestParam(val pageCode: String?, val moduleKeys: Array<String>? = null)
