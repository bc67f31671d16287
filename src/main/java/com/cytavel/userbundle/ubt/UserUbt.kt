package com.cytavel.userbundle.ubt

import com.cytavel.bundlelibrary.ubt.UbtUtil

/** One exposure of a platform module ([moduleId]/[contentId]) on page [pageId]. */
fun trackPlatformExposeEvent(pageId: String, moduleId: String, contentId: String) =
    UbtUtil.addPlatformExposeEvent(pageId, moduleId, contentId, 1)
