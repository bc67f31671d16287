/*
 * Drives application start-up. onCreate records start and end times, turns on start-up protection,
 * may queue a background task, extends the user agent, settles the environment tag and then builds
 * two task pipelines. The tag comes from the subclass's initEnv and may be replaced by the debug
 * tool's override. isRelease is true only when the final tag is "pro". Both fields are set before
 * initNormalTask and initIdleTask build their tasks, which take them as constructor arguments, so
 * the step order in onCreate matters. Only the main process registers and awaits the normal tasks,
 * while the idle tasks are scheduled in every process.
 */
package com.cytavel.atlas.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.cytavel.executor.DispatcherExecutor;

import com.blankj.utilcode.util.MetaDataUtils;
import com.cytavel.atlas.UpRecordU;
import com.cytavel.atlas.application.rx.RxPlugin;
import com.cytavel.atlas.application.task.AbTestTask;
import com.cytavel.atlas.application.task.AdvertTask;
import com.cytavel.atlas.application.task.AnnouncementTask;
import com.cytavel.atlas.application.task.ApmTask;
import com.cytavel.atlas.application.task.AppEnvironmentTask;
import com.cytavel.atlas.application.task.DatabaseTask;
import com.cytavel.atlas.application.task.DateTimeInitTask;
import com.cytavel.atlas.application.task.DeepLinkTask;
import com.cytavel.atlas.application.task.DelayActionQueueInitTask;
import com.cytavel.atlas.application.task.HLRouterNetTask;
import com.cytavel.atlas.application.task.HLRouterTask;
import com.cytavel.atlas.application.task.HelloAllPayTask;
import com.cytavel.atlas.application.task.HelloCacheTask;
import com.cytavel.atlas.application.task.HelloThirdPartyAuthTask;
import com.cytavel.atlas.application.task.LazyModuleTask;
import com.cytavel.atlas.application.task.LogTask;
import com.cytavel.atlas.application.task.MpaasAndFaceTask;
import com.cytavel.atlas.application.task.NaviTask;
import com.cytavel.atlas.application.task.NetTask;
import com.cytavel.atlas.application.task.RemoveWebViewCacheTask;
import com.cytavel.atlas.application.task.SNInitTask;
import com.cytavel.atlas.application.task.TangramInitTask;
import com.cytavel.atlas.application.task.UbtTask;
import com.cytavel.atlas.application.task.UriRouterTask;
import com.cytavel.atlas.application.task.asyn.ActivityLifecycleTask;
import com.cytavel.atlas.application.task.asyn.BundleLibraryTask;
import com.cytavel.atlas.application.task.asyn.CheatingDetectionTask;
import com.cytavel.atlas.application.task.asyn.ConstrictModuleTask;
import com.cytavel.atlas.application.task.asyn.DeviceInfoTask;
import com.cytavel.atlas.application.task.asyn.MapTask;
import com.cytavel.atlas.application.task.asyn.NotificationTask;
import com.cytavel.atlas.application.task.asyn.PayTask;
import com.cytavel.atlas.application.task.asyn.ResourceTask;
import com.cytavel.atlas.application.task.asyn.ServerFingerTask;
import com.cytavel.atlas.application.task.asyn.UpdateLibTask;
import com.cytavel.atlas.application.task.permission.UMTask;
import com.cytavel.atlas.application.task.taskHub.StartupOptGrayTask;
import com.cytavel.atlas.services.TaskInitService;
import com.cytavel.atlas.utils.PrivacyUtils;
import com.cytavel.atlas.utils.ProcessUtil;
import com.cytavel.atlas.utils.ViewTraceConfig;
import com.cytavel.bundlelibrary.util.AppUtils;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.startupprotect.auto.AutoProtectionManager;
import com.cytavel.startupprotect.protection.StartupProtectionManager;
import com.cytavel.deviceinfo.DeviceInfoUtil;
import com.cytavel.doraemonkitnoop.HbDoraemonKitService;
import com.cytavel.h5offline.gray.OfflineUpdateGrayConstant;
import com.cytavel.hotfix.reporter.HelloTinkerReporters;
import com.cytavel.platform.serviceloader.HLPlatformServiceLoader;
import com.cytavel.startup.TaskDispatcher;
import com.cytavel.startup.util.DelayInitDispatcher;
import com.cytavel.startup.v2.task.TaskManager;

/**
 * Subclasses supply only the environment tag through initEnv; everything else in start-up is fixed
 * here.
 */
public abstract class CytaVelApp extends App {

    /**
     * True only when the final environment tag equals "pro"; set once in onCreate after any debug
     * override is applied.
     */
    private boolean isRelease;

    /**
     * Stays null until onCreate calls initEnv; after that it may still be replaced by the debug
     * tool's override before any task receives it.
     */
    private String envTag;

    /**
     * Set in onCreate right after super.onCreate. initUMeng and initNormalTask read it, so calling
     * them earlier would see the default false and skip their main-process work.
     */
    private boolean isMainProcess = false;

    public CytaVelApp(Application application, int deviceLevel, boolean isTinkerSupport, long appStartTime, long startElapsedTime, Intent resultIntent) {
        super(application, deviceLevel, isTinkerSupport, appStartTime, startElapsedTime, resultIntent);
    }

    /**
     * One switch drives three separate gray-release flags; initTaskManager always passes true.
     */
    private void configGrayOpt(boolean enable) {
        ConfigCenterManager.setEnabled(enable);
        OfflineUpdateGrayConstant.setGrayEnable(enable);
        TaskInitService.setGrayEnable(enable);
    }

    @Override
    protected HelloTinkerReporters getHelloTinkerReporters() {
        return super.getHelloTinkerReporters();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Taken after the parent has attached the base context, so it marks the end of that step
        // for start-up timing.
        UpRecordU.attachBaseContextTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        ViewTraceConfig.INSTANCE.recordTimestamp(ViewTraceConfig.APPLICATION_INIT_TIMESTAMP);
        // Both start marks are taken before super.onCreate, so the parent's own work falls inside
        // the measured span.
        UpRecordU.appCreateStartTime = System.currentTimeMillis();
        super.onCreate();
        // Must come before initUMeng, initNormalTask and initIdleTask, because the first two
        // branch on it.
        isMainProcess = ProcessUtil.isMainProcess(getApplication());
        StartupProtectionManager.init(getApplication());
        AutoProtectionManager.INSTANCE.openAutoProtection();

        // Runs once isMainProcess is known; the task goes to the shared executor, so onCreate does
        // not wait for it.
        initUMeng(getAppContext());

        String userAgentAppKey = MetaDataUtils.getMetaDataInApp("USER_AGENT_APP_KEY");
        if (!TextUtils.isEmpty(userAgentAppKey)) {
            // With the key "abc" and version name "5.2.0", the appended text is "; app=abc;
            // version=5.2.0". No text is appended when the metadata entry is missing or empty.
            String append = String.format("; app=%s; version=" + AppUtils.getVersionName(getAppContext()), userAgentAppKey);
            AppUtils.appendUserAgent(append);
        }

        HbDoraemonKitService.install(getApplication());
        // The debug tool is installed first so that its override lookup just below can work.
        envTag = initEnv();

        // a debug tool may override the environment
        String overrideEnv = HbDoraemonKitService.getOverrideEnv(envTag);
        if(overrideEnv != null) {
            envTag = overrideEnv;
        }
        // Computed after the override, so a debug override to "pro" also switches tasks to release
        // mode.
        isRelease = TextUtils.equals("pro", envTag);
        // Normal tasks run before the idle tasks are scheduled. On the main process this call
        // returns only after its awaited tasks finish.
        initNormalTask();
        initIdleTask();
        // On the main process this end mark falls after dispatcher.await(), so it includes the waited
        // startup tasks. Idle tasks are only scheduled here, so they are not included.
        UpRecordU.appCreateEndTime = System.currentTimeMillis();
        ViewTraceConfig.INSTANCE.recordTimestamp(ViewTraceConfig.APPLICATION_FINISH_TIMESTAMP);
    }

    private void initUMeng(Context context) {
        // Other processes skip this task entirely.
        if (!isMainProcess) {
            return;
        }

        // The task is submitted only after the user has agreed to the privacy terms; otherwise
        // nothing is started here.
        if (PrivacyUtils.isPrivacyAgreed(context)) {
            DispatcherExecutor.getExecutor().execute(new UMTask(context));
        }
    }

    /**
     * Returns the environment tag. The value "pro" is the only one treated as release.
     */
    protected abstract String initEnv();

    private void markLaunchStart() {
    }

    private void initNormalTask() {

        final android.app.Application application = getApplication();
        // Runs in every process, before the main-process check, so these platform flags are set
        // even where no tasks are added.
        initTaskManager(application);
        // Each task in the chain below declares its own dependencies, so their order of addition
        // is not their order of execution.
        TaskDispatcher dispatcher = TaskDispatcher.create(application, isRelease);
        if (isMainProcess) {

            //数据库
            dispatcher.addTask(new RxPlugin()).addTask(new DatabaseTask(envTag))
                    .addTask(new AppEnvironmentTask(envTag))
                    //ubt初始化
                    .addTask(new UbtTask(isRelease, envTag))
                    .addTask(new NetTask(isRelease, envTag))

                    .addTask(new MpaasAndFaceTask())
                    .addTask(new UriRouterTask(isRelease, envTag))
                    .addTask(new SNInitTask(isRelease, envTag))
                    //广告
                    .addTask(new AdvertTask(envTag))
                    .addTask(new HelloAllPayTask(isRelease, envTag))
                    //apm.
                    .addTask(new ApmTask(envTag))
                    .addTask(new ServerFingerTask(envTag))
                    //约束组件处理
                    .addTask(new ConstrictModuleTask(envTag))
                    .addTask(new PayTask())
                    //log化
                    .addTask(new LogTask(isRelease))
                    //Tangram初始化
                    .addTask(new TangramInitTask(isRelease, envTag))
                    .addTask(new MapTask(isRelease))
                    //资源预处理
                    .addTask(new ResourceTask())
                    //通知
                    .addTask(new NotificationTask())
                    //作弊检测
                    .addTask(new CheatingDetectionTask(component()))
                    //注册Activity生命周期
                    .addTask(new ActivityLifecycleTask())
                    .addTask(new HelloThirdPartyAuthTask())
                    //注册Bundle业务组件
                    .addTask(new BundleLibraryTask())
                    //导航
                    .addTask(new NaviTask())
                    .addTask(new AnnouncementTask(application))
                    //UpdateLib
                    .addTask(new UpdateLibTask(isRelease, envTag))
                    .addTask(new DeviceInfoTask())
                    .addTask(new HelloCacheTask())
                    //路由
                    .addTask(new HLRouterTask(application))
                    //DateTime
                    .addTask(new DateTimeInitTask())
                    .addTask(new AbTestTask(application, isRelease, envTag))
                    .addTask(new StartupOptGrayTask(application))
                    //初始化延迟调用队列
                    .addTask(new DelayActionQueueInitTask())
                    //removeWebViewCacheTask
                    .addTask(new RemoveWebViewCacheTask());

            // start is followed by await. Tasks whose needWait returns true, such as ApmTask and
            // AdvertTask, hold onCreate here until they finish.
            dispatcher.start();
            dispatcher.await();//start方法执行之后需要执行此方法等待同步任务完成
        }
    }

    /**
     * 空闲启动的任务
     */
    private void initIdleTask() {
        final android.app.Application application = getApplication();
        // Scheduled in every process, unlike the normal tasks. HLRouterNetTask gets envTag, so
        // this must run after the tag is final.
        new DelayInitDispatcher(application)
                .addTask(new DeepLinkTask())
                //加载延迟模块到内存
                .addTask(new LazyModuleTask(application))
                //路由初始化
                .addTask(new HLRouterNetTask(envTag))
                .start();
    }

    private void initTaskManager(Context context) {
        // Both initialisers get the same context with the flag set to true, and the gray and
        // device-info switches are then turned on.
        TaskManager.initialize(context, true);
        HLPlatformServiceLoader.initialize(context, true);
        configGrayOpt(true);
        DeviceInfoUtil.INSTANCE.setOptimizeEnable(true);
    }

}
