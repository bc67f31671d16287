/*
 * Scene configuration bean whose strings default to null, while enabled defaults to false yet
 * stays nullable, so callers must handle three states.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ActivitySceneConfigDTO(
    /**
     * 场景编号
     */
    var sceneKey: String? = null,
    /**
     * 场景名称
     */
    var sceneName: String? = null,
    /**
     * 场景标签
     */
    var sceneTag: String? = null,
    /**
     * 是否开启
     */
    var enabled: Boolean? = false
) : ECommerceBaseBean()
