package com.cytavel.user.service;

import java.lang.reflect.Method;

/**
 * Hands out the user module's service, found once through the router (where the user bundle
 * registers IUserModuleService) and then kept. Null while the router has none.
 */
public final class UserServiceManager {

    private static volatile IUserModuleService userModuleService;

    private UserServiceManager() {
    }

    public static IUserModuleService getUserModuleService() {
        IUserModuleService service = userModuleService;
        if (service == null) {
            synchronized (UserServiceManager.class) {
                if (userModuleService == null) {
                    userModuleService = lookup();
                }
                service = userModuleService;
            }
        }
        return service;
    }

    public static IUserModuleService getInstance() {
        return getUserModuleService();
    }

    public static IUserModuleService a() {
        return getUserModuleService();
    }

    /**
     * The router lookup, Router.getService(IUserModuleService.class). It is made by name because
     * the router is not part of this module's build; once both are built together this line can
     * call Router.getService directly.
     */
    private static IUserModuleService lookup() {
        try {
            Method getService = Class.forName("com.sankuai.waimai.router.Router").getMethod("getService", Class.class);
            return (IUserModuleService) getService.invoke(null, IUserModuleService.class);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
