package com.cytavel.mapbundle.routesearch.inter

/**
 * Draws and clears one searched route.
 */
interface IRouteOperate<RESULT> {
    fun showRouteResult(result: RESULT)

    fun clearRoute()
}
