// Stand-in for the app's key-value cache component (com.cytavel.component.cache), not rebuilt.
package com.cytavel.component.cache.contract

/** The spaces the cache keeps apart. */
enum class HelloCacheDataSpace {
    HelloCacheDataSpacePlatform, HelloCacheDataSpaceBusiness, HelloCacheDataSpaceRiskControl
}
