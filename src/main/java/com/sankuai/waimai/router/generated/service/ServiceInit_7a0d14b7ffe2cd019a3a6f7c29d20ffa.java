/*
 * Registers the app-level services with the router's ServiceLoader: bottom tab services, five
 * delay-task actions, homepage permission and load handlers, a system notice dialog handler,
 * driver auth services and a fragment, and two URI route tables. Most entries are keyed by the
 * implementation's fully qualified class name, and two use short keys instead.
 * ServiceLoaderInit.init calls this class's init last.
 */
package com.sankuai.waimai.router.generated.service;

import com.alnovel.business.router.DriverAuthBusinessServiceImpl;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.atlas.application.task.delaytask.DateTimeInitAction;
import com.cytavel.atlas.application.task.delaytask.FaceAuthAction;
import com.cytavel.atlas.application.task.delaytask.HotFixAction;
import com.cytavel.atlas.application.task.delaytask.StartupUbtAction;
import com.cytavel.atlas.application.task.delaytask.SyncManagerAction;
import com.cytavel.atlas.business.portal.bottomtab.BottomTabServiceImpl;
import com.cytavel.atlas.business.push.systemnotice.SystemNoticeHelper;
import com.cytavel.atlas.config.DriverAuthCommonMethodImplForAlnoVel;
import com.cytavel.atlas.services.DriverBottomTabServiceImpl;
import com.cytavel.atlas.services.HomepagePermissionCallback;
import com.cytavel.atlas.services.TaskInitService;
import com.cytavel.platform.service.bottomtab.IBottomTabService;
import com.cytavel.platform.service.bottomtab.IDriverBottomTabHitService;
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService;
import com.cytavel.routerprotocol.service.driverauth.services.BaseDriverAuthCommonMethodImpl;
import com.cytavel.routerprotocol.service.homepage.IHomePageLoadService;
import com.cytavel.routerprotocol.service.homepage.IHomepagePermissionService;
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler;
import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_7a0d14b7ffe2cd019a3a6f7c29d20ffa {
    public static void init() {
        ServiceLoader.put(IDriverBottomTabHitService.class, "com.cytavel.atlas.services.DriverBottomTabServiceImpl", DriverBottomTabServiceImpl.class, false);
        // These five actions share the IActionUpdateConfiguration interface, but each has its own
        // class name as its key, so each keeps its own entry under that interface.
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.atlas.application.task.delaytask.HotFixAction", HotFixAction.class, false);
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.atlas.application.task.delaytask.SyncManagerAction", SyncManagerAction.class, false);
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.atlas.application.task.delaytask.FaceAuthAction", FaceAuthAction.class, false);
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.atlas.application.task.delaytask.StartupUbtAction", StartupUbtAction.class, false);
        ServiceLoader.put(IActionUpdateConfiguration.class, "com.cytavel.atlas.application.task.delaytask.DateTimeInitAction", DateTimeInitAction.class, false);
        // BottomTabServiceImpl is the only entry in this file with the singleton flag set to true.
        ServiceLoader.put(IBottomTabService.class, "com.cytavel.atlas.business.portal.bottomtab.BottomTabServiceImpl", BottomTabServiceImpl.class, true);
        ServiceLoader.put(IHomepagePermissionService.class, "com.cytavel.atlas.services.HomepagePermissionCallback", HomepagePermissionCallback.class, false);
        ServiceLoader.put(IHomePageLoadService.class, "com.cytavel.atlas.services.TaskInitService", TaskInitService.class, false);
        // SystemNoticeHelper is found under the short key msgInform, so a lookup must use that
        // exact string, not the class name.
        ServiceLoader.put(IHomeDialogHandler.class, "msgInform", SystemNoticeHelper.class, false);
        // The first argument here is the class BaseDriverAuthCommonMethodImpl rather than an
        // interface, and DriverAuthCommonMethodImplForAlnoVel is registered as its implementation.
        ServiceLoader.put(BaseDriverAuthCommonMethodImpl.class, "com.cytavel.atlas.config.DriverAuthCommonMethodImplForAlnoVel", DriverAuthCommonMethodImplForAlnoVel.class, false);
        ServiceLoader.put(IDriverAuthBusinessService.class, "com.alnovel.business.router.DriverAuthBusinessServiceImpl", DriverAuthBusinessServiceImpl.class, false);
        // The fragment is keyed by driver_auth_fragment_main and typed as BaseFragment, so callers
        // fetch it by that key through the BaseFragment type.
        ServiceLoader.put(com.cytavel.bundlelibrary.business.fragments.BaseFragment.class, "driver_auth_fragment_main", com.alnovel.business.main.DriverAuthMainFragment.class, false);
        // The two route tables join the other IUriAnnotationInit entries, each keyed by its own
        // class name.
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.cytavel.platform.scan.PlatformScanUriTable", com.cytavel.platform.scan.PlatformScanUriTable.class, false);
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.cytavel.atlas.business.portal.PortalUriTable", com.cytavel.atlas.business.portal.PortalUriTable.class, false);
    }
}
