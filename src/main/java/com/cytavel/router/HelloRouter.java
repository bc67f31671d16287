package com.cytavel.router;

import android.content.Context;

import com.cytavel.moped.platform.route.MopedIntercept;
import com.cytavel.moped.platform.route.RideRouterIntercept;
import com.cytavel.router.register.HelloRouterRegister;
import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

import java.util.List;

/**
 * The app's router facade: pages by uri (a full url, or a path under the app's own scheme and host) and services by
 * interface, over the generated route tables and service registrars.
 */
public final class HelloRouter {

    private HelloRouter() {
    }

    /** Routes are resolved once this has run (every request passes the ride/moped interceptors first); until then every request ends with an error. */
    public static void init() {
        HelloRouterRegister.RouterHost host = HelloRouterRegister.instance().routerHost();
        UriAnnotationHandler root = new UriAnnotationHandler(host.scheme(), host.host());
        root.addInterceptor(new RideRouterIntercept()).addInterceptor(new MopedIntercept());
        Router.init(root);
    }

    /** The first implementation registered for the interface, or null. */
    public static <T> T getService(Class<T> type) {
        return Router.getService(type);
    }

    /** The implementation registered under the key, or null. */
    public static <T> T getService(Class<T> type, String key) {
        return Router.getService(type, key);
    }

    /** Every registered implementation, empty when there is none. */
    public static <T> List<T> getServices(Class<T> type) {
        return Router.getAllServices(type);
    }

    public static HelloUriRequest build(Context context, String url) {
        return new HelloUriRequest(context, url);
    }

    public static void navigate(Context context, String url) {
        build(context, url).start();
    }
}
