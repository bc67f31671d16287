/*
 * Holds only a nullable scene configuration, which defaults to null.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class ActivityDTO(
    var activitySceneConfigDTO: ActivitySceneConfigDTO? = null
) : ECommerceBaseBean()
