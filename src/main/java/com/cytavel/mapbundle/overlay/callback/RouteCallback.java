/*
 * Besides receiving the answer, implementations give a path's distance and duration, with a
 * getDuration overload that takes a returnType.
 */
package com.cytavel.mapbundle.overlay.callback;

import com.amap.api.services.route.Path;

/**
 * Receives one route search's answer.
 */
public interface RouteCallback<Result> {
    void onRouteSearched(Result result, int errorCode);

    int getDistance(Path path);

    long getDuration(Path path);

    long getDuration(Path path, int returnType);
}
