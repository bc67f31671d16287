// Stands in for AMap's SCTX SDK navigation helpers: finds a calculated path by its id.
package com.amap.sctx.driver.navi;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;

import java.util.Map;

public final class NaviUtils {

    /** The id of navi's path whose id is routeId, or -1 when there is none. */
    public static long findPathId(AMapNavi navi, String routeId) {
        if (navi == null || routeId == null) {
            return -1;
        }
        long id;
        try {
            id = Long.parseLong(routeId);
        } catch (NumberFormatException e) {
            return -1;
        }
        Map<Integer, AMapNaviPath> paths = navi.getNaviPaths();
        if (paths != null) {
            for (AMapNaviPath path : paths.values()) {
                if (path != null && path.getPathid() == id) {
                    return id;
                }
            }
        }
        return -1;
    }
}
