package com.cytavel.user.service;

import com.sankuai.waimai.router.Router;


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

    private static IUserModuleService lookup() {
        return Router.getService(IUserModuleService.class);
    }
}
