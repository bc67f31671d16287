/*
 * Exposure event whose content id defaults to the module id, its count to 1 and its category to
 * "hotel".
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.event.ExposeEvent

class ECommerceExposeEvent(
    moduleId: String?,
    pageId: String?,
    contentId: String? = moduleId,
    exposureTimes: Int = 1,
    categoryId: String? = "hotel"
) : ExposeEvent(categoryId, pageId, moduleId, contentId, exposureTimes)
