/*
 * Runs the launch screen. handleIntent picks the first screen from the stored privacy,
 * first-launch and permission-checked flags, and the permission delegate's callback leads through
 * onPermissionsReady into onMainReady, which runs post-launch work and drains tasks held back
 * until then. Order checks that onResume asks for before that point wait in pendingRunnables;
 * because mainReady is static, later instances run them at once. A background job started by
 * handleIntent opens the socket and registers login and network receivers, and onDestroy
 * unregisters them under the same lock, using the destroyed flag to stop a late registration after
 * teardown.
 */
package com.cytavel.atlas.business.portal.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cytavel.executor.DispatcherExecutor;

import com.cytavel.hiubt.utils.NetworkUtil;
import com.cytavel.advertbundle.ubt.AttributionEventHelper;
import com.cytavel.android.component.logger.core.HiLogger;
import com.cytavel.atlas.UpRecordU;
import com.cytavel.atlas.application.task.HelloThirdPartyAuthTask;
import com.cytavel.atlas.business.push.systemnotice.SystemNoticeHelperOld;
import com.cytavel.atlas.business.scheme.HostSchemeActivity;
import com.cytavel.atlas.netapi.AppTcpManager;
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate;
import com.cytavel.atlas.utils.PrivacyUtils;
import com.cytavel.atlas.utils.UserConfigUtils;
import com.cytavel.atlas.utils.ViewTraceConfig;
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter;
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver;
import com.cytavel.bundlelibrary.ubt.UbtUtil;
import com.cytavel.bundlelibrary.util.WebStarter;
import com.cytavel.devicefingerprint.DeviceFingerprint;
import com.cytavel.devicefingerprint.ServerFingerprint;
import com.cytavel.devicefingerprint.entity.Fingerprint;
import com.cytavel.deviceinfo.DeviceInfoUtil;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.networking.crypto.utils.SecretChecker;
import com.cytavel.networking.crypto.utils.SecretHelper;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.router.HelloRouter;
import com.cytavel.routerprotocol.service.hitch.HitchServiceManager;
import com.cytavel.routerprotocol.service.hitch.services.IHitchImManagerService;
import com.cytavel.routerprotocol.service.homepage.IHomepageBusinessService;
import com.cytavel.routerprotocol.service.homepage.homedialog.HomeDialog;
import com.cytavel.thread.pool.HelloIOThreadExecutor;
import com.cytavel.transactorlibrary.actionbus.ActionBusProcesser;
import com.cytavel.user.service.IUserLoadAdvertService;
import com.cytavel.user.service.IUserModuleService;
import com.cytavel.userbundle.business.versionupdate.VersionUpdateActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PortalPresenterImpl extends AbstractPresenter implements PortalPresenter {

    /**
     * Static and public; set first thing in handleIntent, before the launcher-duplicate check, so
     * it becomes true even when that call finishes the activity.
     */
    public static boolean launched = false;
    /**
     * Static, so once any instance reaches onMainReady, runOrderTaskWhenReady in later instances
     * in the same process runs the order check at once instead of queueing it.
     */
    private static boolean mainReady = false;
    /**
     * Set by either callback outcome; handleIntent skips a new permission request when it is true,
     * while onPermissionRefused requests regardless.
     */
    @Deprecated
    private boolean permissionDone;
    /**
     * Non-null only while registered: set in registerNetworkReceiver when offline and cleared by
     * unregisterNetworkReceiver, whose null check keeps it from unregistering twice.
     */
    BroadcastReceiver networkReceiver;
    private PortalPresenter.View portalView;
    private boolean privacyAgreed;
    @Deprecated
    private DriverAppNecessaryPermissionDelegate permissionDelegate;
    private LoginOrOutReceiver loginReceiver;
    /**
     * Granted and denied take the same path, so launch continues into onPermissionsReady whatever
     * the user chose.
     */
    @Deprecated
    private DriverAppNecessaryPermissionDelegate.PermissionCallback permissionCallback = new DriverAppNecessaryPermissionDelegate.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            permissionDone = true;
            onPermissionsReady();
        }

        @Override
        public void onPermissionDenied() {
            permissionDone = true;
            onPermissionsReady();
        }
    };

    private ConcurrentLinkedQueue<Runnable> queuedTasks = new ConcurrentLinkedQueue<>();

    /**
     * One-shot guard for reportLaunchTime; onPermissionsReady also reads it to hide the progress
     * view once launch time has been uploaded.
     */
    private boolean recordReported = false;

    /**
     * Work deferred until onMainReady; runPendingTasks drains it from the head, so items run in
     * the order they were added.
     */
    private LinkedList<Runnable> pendingRunnables = new LinkedList<>();

    /**
     * Captured in handleIntent before markLaunched overwrites the stored value, so
     * onPermissionsReady can still tell this was the first run.
     */
    private boolean firstLaunch;

    /**
     * Read by the background registration job and set in onDestroy, both while holding this
     * instance's lock.
     */
    private boolean destroyed;

    /**
     * Each construction writes a fresh 32-character key (a random UUID of 36 characters with its
     * four dashes removed) under progressKey in the sp_splash_launch prefs, replacing any earlier
     * key.
     */
    public PortalPresenterImpl(Activity activity, PortalPresenter.View view) {
        super(activity, view);
        this.portalView = view;
        saveSplashLaunchKey();
    }

    private static void runAuthTask(HelloThirdPartyAuthTask task) {
        task.run();
    }

    @Override
    public void enableUbt() {
        HiUBT.getInstance().setEnabled(true);
    }

    /**
     * Returns true and finishes the activity only when it is not the task root and the intent is a
     * launcher MAIN intent, as when the launcher starts this activity on top of a task that
     * already exists; a null intent or a root activity leaves it running.
     */
    private boolean finishIfLauncherRoot(Intent intent) {
        boolean finished = false;
        Activity activity = (Activity) context;
        if (!activity.isTaskRoot()) {
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finished = true;
                    activity.finish();
                }
            }
        }
        return finished;
    }

    private void saveSplashLaunchKey() {
        String launchKey = UUID.randomUUID().toString().replaceAll("-", "");
        SPHandle.getInstance(context, "sp_splash_launch").putString("progressKey", launchKey);
    }

    @Override
    public void onContextAttached(Context context) {
    }

    @Override
    public void handleIntent(Intent intent) {
        launched = true;
        // Returning here skips all setup, including socket and receiver registration, for an
        // activity that is finishing.
        if (finishIfLauncherRoot(intent)) {
            return;
        }
        privacyAgreed = PrivacyUtils.isPrivacyAgreed(context);
        permissionDelegate = new DriverAppNecessaryPermissionDelegate(context, permissionCallback);
        // Read before markLaunched so the field keeps the first-run answer for this launch.
        firstLaunch = UserConfigUtils.isFirstLaunch(context);
        if (firstLaunch) {
            UserConfigUtils.markLaunched(context);
        }

        //第一次启动直接展示引导页
        if (privacyAgreed || !firstLaunch) {
            // The guide appears only when privacy is not agreed and this is the first launch; a
            // returning user who never agreed (privacyAgreed false, firstLaunch false) still takes
            // this branch. Permissions checked before go straight to the startup page and home;
            // otherwise the system request (unless a callback already fired) and the in-app dialog
            // are both triggered.
            if (UserConfigUtils.isPermissionChecked(context)) {
                portalView.showStartupPage();
                portalView.openHome();
            } else {
                if (!permissionDone) {
                    permissionDelegate.requestPermissions();
                }

                portalView.showPermissionDialog();
            }
            //同意隐私协议
            ServerFingerprint.INSTANCE.onAgreePrivacy();

        } else {
            UserConfigUtils.setGuideShown(context, true);
            portalView.showGuide();
        }

        SystemNoticeHelperOld.checkSystemNoticeSwitchIsOpen(context, coroutine);

        // Socket setup and receiver registration run off the main thread; registration happens
        // inside the instance lock and is skipped after onDestroy, so a job finishing late cannot
        // leave receivers registered on a destroyed presenter.
        HelloIOThreadExecutor.Companion.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //create a socket
                AppTcpManager.initSocket(context);
                //register receiver
                synchronized (PortalPresenterImpl.this) {
                    if (!destroyed) {
                        registerLoginReceiver();
                        registerNetworkReceiver();
                    }
                }
                // Reported on each handleIntent that passes the launcher check, whichever screen
                // branch was taken above.
                reportCameraAuthority();
                reportLocationAuthority();
            }
        });
    }

    @Override
    public void reportLaunchTime(boolean isLaunch) {
        // Only the first call per instance stamps UpRecordU.recordTime with the current epoch
        // millis and uploads; later calls do nothing.
        if (!recordReported) {
            recordReported = true;
            UpRecordU.recordTime = System.currentTimeMillis();
            UpRecordU.upload();
        }
    }

    @Override
    public void onPrivacyAgreed() {
        PrivacyUtils.agreePrivacy(context);
        privacyAgreed = true;
        refreshSecretFingerprint();
        reportDeviceInfo();
    }

    @Override
    public void onPermissionRefused() {
        permissionDelegate.requestPermissions();
        portalView.showPermissionDialog();
    }

    @Override
    public void onMainReady() {
        // Post-launch sequence. markReady comes before runPendingTasks, so from here on
        // runOrderTaskWhenReady runs its work at once instead of queuing it.
        showVersionUpdate();
        IHomepageBusinessService homepageBusinessService = HelloRouter.getService(IHomepageBusinessService.class);
        if (homepageBusinessService != null) {
            homepageBusinessService.onLaunchFinished();
        }

        IUserLoadAdvertService loadAdService = HelloRouter.getService(IUserLoadAdvertService.class);
        if (loadAdService != null) {
            loadAdService.afterLoadAdvert();
        }
        SystemNoticeHelperOld.flushPendingTasks(context);
        markReady();
        runPendingTasks();
        // A link the app was cold-started with opens now the portal is up: a web address as a web
        // page, as a warm push click opens it; any other where HostSchemeActivity sends it.
        String schemePath = ((Activity) context).getIntent().getStringExtra("schemePath");
        // The extra is removed before navigating, so a later onMainReady on the same activity does
        // not open the link a second time.
        if (schemePath != null) {
            ((Activity) context).getIntent().removeExtra("schemePath");
            if (URLUtil.isNetworkUrl(schemePath)) {
                WebStarter.with(context).url(schemePath).build().start();
            } else {
                context.startActivity(new Intent(context, HostSchemeActivity.class).setData(Uri.parse(schemePath)));
            }
        }
        if (HomeDialog.Companion.shouldShow(context)) {
            HomeDialog.Companion.start(context, null);
        }
    }

    @Override
    public void runThirdPartyAuth() {
        // The task supplies its own executor through runOn and is submitted to it; runAuthTask
        // only calls run, so the work happens on that executor's thread.
        final HelloThirdPartyAuthTask task = new HelloThirdPartyAuthTask();
        task.runOn().submit(() -> runAuthTask(task));
    }

    /**
     * Reached from either permission callback. Each try block catches its own failures, so an
     * attribution error cannot stop onMainReady from running, and a failure inside onMainReady is
     * printed instead of reaching the delegate.
     */
    private void onPermissionsReady() {
        //定位启动耗时
        LocationManager.getInstance().initAppLocation(context);
        // Location setup start time is stored in the default prefs as epoch millis.
        SPHandle.getInstance(context).putLong("start_location_time", System.currentTimeMillis());

        ViewTraceConfig.INSTANCE.setEnabled(false);

        portalView.showLaunchProgress();

        try {
            //判断是否首次激活
            if (firstLaunch) {
                //设置标识
                SPHandle.getInstance(context, "sp_hello_bike_app").putBoolean("APP_FIRST_ACTIVE", false);
                //上报事件
                AttributionEventHelper.addAttributionEvent("market_activate", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Progress is hidden only if reportLaunchTime already ran for this instance.
            if (recordReported) {
                portalView.showProgress(false);
            }
            onMainReady();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void runPendingTasks() {
        // Loops until the list is empty; poll removes the head, so each runnable runs once.
        while (pendingRunnables.size() > 0) {
            Runnable runnable = pendingRunnables.poll();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private void markReady() {
        mainReady = true;
    }

    /**
     * When both the helper and its checker exist, stored prefs are cleared, a new fingerprint is
     * generated and stored, and the checker is rebuilt with the same app key, secret and expiry
     * but the new fingerprint before expiry is checked. Without a checker nothing is regenerated,
     * though the server fingerprint is still notified.
     */
    private void refreshSecretFingerprint() {
        DeviceFingerprint.setEnabled(true);
        SecretHelper secretHelper = SecretHelper.Companion.getInstance();
        if (secretHelper != null) {
            SecretChecker checker = secretHelper.getSecretChecker();
            if (checker != null) {
                //清空原有的prefs
                secretHelper.getPrefs().clear();
                //重新生成指纹
                Fingerprint newFp = DeviceFingerprint.generate(context, true);
                secretHelper.setFp(newFp);
                String updatedFp = newFp.getFingerprint();
                //更新checker中的指纹
                SecretChecker newSecretChecker = new SecretChecker(checker.getAppKey(), checker.getSecret(), updatedFp, checker.getExpireTime());
                secretHelper.setSecretChecker(newSecretChecker);
                secretHelper.checkSecretIsExpired();
            }
        }

        ServerFingerprint.INSTANCE.onAgreePrivacy();
    }


    private void reportDeviceInfo() {
        try {
            // Collection runs on the dispatcher executor and only a non-null result is logged; the
            // catch covers a failed submit, not exceptions thrown later inside the task.
            DispatcherExecutor.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoUtil.INSTANCE.getDeviceInfo(context, deviceInfo -> {
                        if (deviceInfo != null) {
                            HiLogger.log(deviceInfo);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportCameraAuthority() {
        HashMap<String, String> map = new HashMap<>();
        // The value is 1 when CAMERA is granted, else 0; a user who denied the camera prompt
        // yields authority 0.
        map.put("authority", ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED ? "1" : "0");
        UbtUtil.addPlatformCustomEvent("Camera.permissions", map);
    }

    private void reportLocationAuthority() {
        HashMap<String, String> map = new HashMap<>();
        // Only coarse location is checked, so a user who granted just coarse location still yields
        // authority 1.
        map.put("authority", ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED ? "1" : "0");
        UbtUtil.addPlatformCustomEvent("Positioning.authority", map);
    }

    private void runOrderTaskWhenReady() {
        // No order check is scheduled while the home dialog should show; otherwise it runs now if
        // mainReady is set, or waits in pendingRunnables for onMainReady.
        boolean needShowHomeDialog = HomeDialog.Companion.shouldShow(context);
        if (!needShowHomeDialog) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    IUserModuleService userModuleService = HelloRouter.getService(IUserModuleService.class);
                    if (userModuleService != null) {
                        userModuleService.getOrderService().checkOrder(context);
                    }
                }

            };
            if (mainReady) {
                runnable.run();
            } else {
                pendingRunnables.add(runnable);
            }
        }
    }

    private void registerNetworkReceiver() {
        // A receiver is registered only when the device is offline at this moment; when online,
        // the socket opened by the background job is left as is.
        if (!NetworkUtil.isNetworkConnected(context)) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                                .getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                        //有网络连接
                        if (info != null) {
                            // The receiver unregisters itself after the first broadcast that
                            // reports an active network, so the socket is re-initialised once per
                            // registration.
                            AppTcpManager.initSocket(context);
                            unregisterNetworkReceiver();
                            ActionBusProcesser.getInstance().setNetworkAvailable(true);
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.setPriority(0x3e7);
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void registerLoginReceiver() {
        // An existing receiver object is reused; one registration with LocalBroadcastManager
        // covers both the login and the logout action.
        if (loginReceiver == null) {
            loginReceiver = new LoginOrOutReceiver();
        }
        loginReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytavel.login.action");
        intentFilter.addAction("com.cytavel.logout.action");
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    private void showVersionUpdate() {
        // Uses the home-dialog variant of the version check when the home dialog is due, otherwise
        // the plain check.
        boolean needShowHomeDialog = HomeDialog.Companion.shouldShow(context);
        if (needShowHomeDialog) {
            VersionUpdateActivity.checkVersionForHomeDialog(context, false);
        } else {
            VersionUpdateActivity.checkVersion(context, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            destroyed = true;
            this.unregisterNetworkReceiver();
            this.unregisterLoginReceiver();
        }
    }

    @Override
    public void onLoginSuccess() {
        try {
            ActionBusProcesser.getInstance().setLogin(true);
            onContextAttached(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogoutSuccess() {
        try {
            portalView.onLoggedOut();
            ActionBusProcesser.getInstance().setLogin(false);
            onContextAttached(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLogin()) {
            runOrderTaskWhenReady();
            if (HitchServiceManager.getInstance() != null) {
                HitchServiceManager.getInstance().getImManagerService().connect(context, new IHitchImManagerService.ImConnectListener() {
                    @Override
                    public void onConnected() {
                        Logger.log("im connect success");
                    }

                    @Override
                    public void onConnectFailed(String errorMsg) {
                        Logger.log("im connect fail");
                    }
                });
            }
        }
    }
}
