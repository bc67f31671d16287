package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.ConditionMatcher

/**
 * What ConfigCenterManager.applyConfiguration sets up: the modules to update and where from, the
 * app's own condition matchers and whether verbose logging is on.
 */
class Configuration(
    val updateConfig: UpdateConfig,
    val conditionMatchers: List<ConditionMatcher> = emptyList(),
    val isLogEnabled: Boolean = false
)

/**
 * moduleCodes are updated as soon as the configuration is applied; fetcher brings their configs.
 */
class UpdateConfig(
    val moduleCodes: Array<String>,
    val fetcher: ConfigFetcher
)
