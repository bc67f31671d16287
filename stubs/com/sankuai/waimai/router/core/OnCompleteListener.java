// Stand-in for WMRouter's (com.sankuai.waimai.router, no registry serves it) completion listener of a URI request.
package com.sankuai.waimai.router.core;

/** Told once how a started request ended: 200 gives onSuccess, any other result code onError. */
public interface OnCompleteListener {
    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
