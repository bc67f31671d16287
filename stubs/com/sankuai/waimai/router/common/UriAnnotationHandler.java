// Stand-in for WMRouter's (com.sankuai.waimai.router) route table handler: paths registered by the
// UriAnnotationInit_* tables (found as IUriAnnotationInit services) lead to activities or to handlers.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.HashMap;
import java.util.Map;

public class UriAnnotationHandler extends UriHandler {
    private final String defaultScheme;
    private final String defaultHost;
    private final Map<String, UriHandler> routes = new HashMap<>();
    private boolean loaded;

    public UriAnnotationHandler(String defaultScheme, String defaultHost) {
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    /**
     * An empty scheme or host stands for the default one. The target is an activity (class name or Class) or a
     * UriHandler; the interceptors run before it. The exported flag is kept by no request here, so it is not checked.
     */
    public void register(String scheme, String host, String path, Object handler, boolean exported,
                         UriInterceptor... interceptors) {
        UriHandler route = handler instanceof UriHandler ? new Route((UriHandler) handler) : new ActivityRoute(handler);
        for (UriInterceptor interceptor : interceptors) {
            route.addInterceptor(interceptor);
        }
        routes.put(key(scheme.isEmpty() ? defaultScheme : scheme, host.isEmpty() ? defaultHost : host, path), route);
    }

    private static String key(String scheme, String host, String path) {
        String p = path == null ? "" : path;
        return scheme.toLowerCase() + "://" + host.toLowerCase() + (p.startsWith("/") ? p : "/" + p);
    }

    private UriHandler find(UriRequest request) {
        synchronized (this) {
            if (!loaded) {
                loaded = true;
                for (IUriAnnotationInit table : ServiceLoader.load(IUriAnnotationInit.class).getAll()) {
                    table.init(this);
                }
            }
        }
        Uri uri = request.getUri();
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) return null;
        return routes.get(key(uri.getScheme(), uri.getHost(), uri.getPath()));
    }

    /** A uri of the default scheme and host passes the interceptors even where no route takes it; others need a route. */
    @Override
    protected boolean shouldHandle(UriRequest request) {
        Uri uri = request.getUri();
        return uri != null && defaultScheme.equalsIgnoreCase(uri.getScheme()) && defaultHost.equalsIgnoreCase(uri.getHost())
                || find(request) != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        UriHandler route = find(request);
        if (route == null) {
            callback.onNext(); // no route for the path (or an interceptor moved the request to such a path)
        } else {
            route.handle(request, callback);
        }
    }

    /** A registered handler behind the route's own interceptors. */
    private static class Route extends UriHandler {
        private final UriHandler target;

        Route(UriHandler target) {
            this.target = target;
        }

        @Override
        protected void handleInternal(UriRequest request, UriCallback callback) {
            target.handle(request, callback);
        }
    }

    /** Starts the activity with the request's uri as data, its extras, flags and request code. */
    private static class ActivityRoute extends UriHandler {
        private final Object activity;

        ActivityRoute(Object activity) {
            this.activity = activity;
        }

        @Override
        protected void handleInternal(UriRequest request, UriCallback callback) {
            Context context = request.getContext();
            Intent intent = activity instanceof Class
                    ? new Intent(context, (Class<?>) activity) : new Intent().setClassName(context, (String) activity);
            intent.setData(request.getUri());
            Bundle extras = request.getField(Bundle.class, DefaultUriRequest.FIELD_INTENT_EXTRA);
            if (extras != null) intent.putExtras(extras);
            intent.addFlags(request.getIntField(DefaultUriRequest.FIELD_INTENT_FLAGS, 0));
            int requestCode = request.getIntField(DefaultUriRequest.FIELD_REQUEST_CODE, -1);
            try {
                if (context instanceof Activity && requestCode >= 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                callback.onComplete(Router.CODE_SUCCESS);
            } catch (ActivityNotFoundException e) {
                callback.onComplete(Router.CODE_NOT_FOUND);
            } catch (RuntimeException e) {
                callback.onComplete(Router.CODE_ERROR);
            }
        }
    }
}
