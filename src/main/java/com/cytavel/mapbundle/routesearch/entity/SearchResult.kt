package com.cytavel.mapbundle.routesearch.entity

/**
 * Outcome of a route search: AMap's code (1000 = success).
 */
data class SearchResult(val errorCode: Int)
