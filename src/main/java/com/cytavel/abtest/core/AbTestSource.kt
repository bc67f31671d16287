package com.cytavel.abtest.core

import com.cytavel.abtest.core.bean.AbTestResult

/**
 * Where experiment versions come from. [params] holds the targeting values: appName, env,
 * userGuid, cityCode and adCode where known, and any extra values of the request. Returns null
 * when the experiment is unknown; may block, as it is called off the main thread by the
 * requesting calls.
 */
fun interface AbTestSource {
    fun fetch(experimentId: String, defaultVersionId: String, params: Map<String, String?>): AbTestResult?
}
