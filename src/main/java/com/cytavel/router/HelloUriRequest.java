package com.cytavel.router;

import android.content.Context;
import android.net.Uri;

import com.cytavel.router.listener.OnCompleteListener;
import com.cytavel.router.register.HelloRouterRegister;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.sankuai.waimai.router.core.UriRequest;

/** A router request; a url without a scheme is a path under the app's own scheme and host. */
public class HelloUriRequest extends DefaultUriRequest {

    public HelloUriRequest(Context context, String url) {
        super(context, toUri(url == null ? "" : url));
    }

    private static Uri toUri(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null) return uri;
        HelloRouterRegister.RouterHost host = HelloRouterRegister.instance().routerHost();
        return Uri.parse(host.scheme() + "://" + host.host() + (url.startsWith("/") ? "" : "/") + url);
    }

    /** Success gives onSuccess then onArrival; any error onError with its code, then onLost. */
    public HelloUriRequest onComplete(final OnCompleteListener listener) {
        setOnCompleteListener(new com.sankuai.waimai.router.core.OnCompleteListener() {
            @Override
            public void onSuccess(UriRequest request) {
                listener.onSuccess(HelloUriRequest.this);
                listener.onArrival();
            }

            @Override
            public void onError(UriRequest request, int resultCode) {
                listener.onError(HelloUriRequest.this, resultCode);
                listener.onLost();
            }
        });
        return this;
    }
}
