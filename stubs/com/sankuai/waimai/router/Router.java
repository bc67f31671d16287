// Stand-in for WMRouter's (com.sankuai.waimai.router) entry point: the root URI handler and the service lookups.
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.List;

public final class Router {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_REDIRECT = 301;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_ERROR = 500;

    private static volatile UriHandler rootHandler;

    private Router() {
    }

    public static void init(UriHandler root) {
        rootHandler = root;
    }

    /**
     * Dispatches the request from the root handler. A request nothing handles ends with 404; 301 dispatches it
     * again with the uri an interceptor set. Before init every request ends with 500.
     */
    public static void startUri(final UriRequest request) {
        // WMRouter throws when it has not been initialised rather than ending the request with an
        // error code.
        UriHandler root = rootHandler;
        if (root == null) {
            complete(request, CODE_ERROR);
            return;
        }
        root.handle(request, new UriCallback() {
            @Override
            public void onNext() {
                complete(request, CODE_NOT_FOUND);
            }

            @Override
            public void onComplete(int resultCode) {
                if (resultCode == CODE_REDIRECT) {
                    startUri(request);
                } else {
                    complete(request, resultCode);
                }
            }
        });
    }

    /**
     * Only the request's own listener hears here; WMRouter also tells a global listener and stores
     * the result code on the request.
     */
    private static void complete(UriRequest request, int resultCode) {
        OnCompleteListener listener = request.getOnCompleteListener();
        if (listener == null) return;
        if (resultCode == CODE_SUCCESS) {
            listener.onSuccess(request);
        } else {
            listener.onError(request, resultCode);
        }
    }

    public static <T> T getService(Class<T> type) {
        return ServiceLoader.load(type).get(null);
    }

    public static <T> T getService(Class<T> type, String key) {
        return ServiceLoader.load(type).get(key);
    }

    public static <T> List<T> getAllServices(Class<T> type) {
        return ServiceLoader.load(type).getAll();
    }
}
