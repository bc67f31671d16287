/*
 * Callbacks for a route search: one when it starts, and one with the result and the operation
 * object linked to it.
 */
package com.cytavel.mapbundle.routesearch;

import com.cytavel.mapbundle.routesearch.entity.SearchResult;
import com.cytavel.mapbundle.routesearch.inter.IRouteOperate;

public interface RouteSearchListener {

    void onSearchStart();

    void onSearchResult(SearchResult searchResult, IRouteOperate operate);

}
