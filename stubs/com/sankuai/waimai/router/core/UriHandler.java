// Stand-in for WMRouter's (com.sankuai.waimai.router) URI handler: runs its interceptors, then handles the request.
package com.sankuai.waimai.router.core;

import java.util.ArrayList;
import java.util.List;

public abstract class UriHandler {
    private final List<UriInterceptor> interceptors = new ArrayList<>();

    public UriHandler addInterceptor(UriInterceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    /** A request this handler does not take is passed on with onNext, without running the interceptors. */
    public void handle(UriRequest request, UriCallback callback) {
        if (shouldHandle(request)) {
            next(0, request, callback);
        } else {
            callback.onNext();
        }
    }

    private void next(final int index, final UriRequest request, final UriCallback callback) {
        if (index == interceptors.size()) {
            handleInternal(request, callback);
            return;
        }
        interceptors.get(index).intercept(request, new UriCallback() {
            @Override
            public void onNext() {
                next(index + 1, request, callback);
            }

            @Override
            public void onComplete(int resultCode) {
                callback.onComplete(resultCode);
            }
        });
    }

    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    protected abstract void handleInternal(UriRequest request, UriCallback callback);
}
