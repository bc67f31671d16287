package com.cytavel.router;

import com.cytavel.router.register.HelloRouterRegister;

public final class DeepLinkHelper {

    private DeepLinkHelper() {
    }

    /** True for the app's own router scheme, the links this app opens. */
    public static boolean isSchemeSupported(String scheme) {
        return HelloRouterRegister.instance().routerHost().scheme().equalsIgnoreCase(scheme);
    }
}
