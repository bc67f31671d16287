// Stand-in for WMRouter's (com.sankuai.waimai.router) callback of a handler or interceptor.
package com.sankuai.waimai.router.core;

public interface UriCallback {
    /** Passes the request on: to the next interceptor, the handler, or else it is not found (404). */
    void onNext();

    /** Ends the request with a result code: 200 success, 301 dispatch again with the request's (new) uri, others errors. */
    void onComplete(int resultCode);
}
