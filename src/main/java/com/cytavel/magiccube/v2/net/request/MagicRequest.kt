package com.cytavel.magiccube.v2.net.request

import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.utils.AppBasicInfoUtils
import com.cytavel.magiccube.v2.configs.MagicCube

/**
 * The common fields of a card's gateway request.
 */
class MagicRequest {
    val __sysTag: String = "magiccube"
    val clientId: String = MagicCube.getInstance().getUserManager()?.clientId() ?: ""
    val systemCode: String = "Android"
    val version: String = StyleManager.getContext()?.let { AppBasicInfoUtils.getVersionName(it) } ?: ""
    val ticket: String = MagicCube.getInstance().getUserManager()?.userToken() ?: ""
}
