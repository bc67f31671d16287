// Stand-in for WMRouter's (com.sankuai.waimai.router) interceptor, run before a handler.
package com.sankuai.waimai.router.core;

public interface UriInterceptor {
    /** Calls callback.onNext() to let the request through, or callback.onComplete(code) to stop it. */
    void intercept(UriRequest request, UriCallback callback);
}
