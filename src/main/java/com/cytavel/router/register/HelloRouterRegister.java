package com.cytavel.router.register;

/** Holds the app's own router scheme and host, which plain paths and the route tables' empty scheme/host stand for. */
public final class HelloRouterRegister {
    private static final HelloRouterRegister INSTANCE = new HelloRouterRegister();

    private final RouterHost routerHost = new RouterHost("cytavel", "cytavel.com");

    private HelloRouterRegister() {
    }

    public static HelloRouterRegister instance() {
        return INSTANCE;
    }

    public RouterHost routerHost() {
        return routerHost;
    }

    public static final class RouterHost {
        private final String scheme;
        private final String host;

        RouterHost(String scheme, String host) {
            this.scheme = scheme;
            this.host = host;
        }

        public String scheme() {
            return scheme;
        }

        public String host() {
            return host;
        }
    }
}
