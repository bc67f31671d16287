/*
 * Hosts the app's entry screen: it records startup timings, builds a PortalPresenterImpl that
 * calls back through the PortalPresenter.View methods, and replaces the content container with
 * TabMainFragment when showPermissionDialog is called. On showGuide it starts a splash advert and
 * a privacy consent dialog. Agreeing runs MpaasAndFaceTask on another thread, and loadLatch lets a
 * worker wait for that task before posting back to the main thread to hand control to the
 * presenter. Refusing opens a second dialog that either reopens the guide or finishes the
 * activity. Lifecycle events are forwarded to the presenter, and onDestroy nulls it so late
 * callbacks can tell the screen is gone.
 */
package com.cytavel.atlas.business.portal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cytavel.executor.DispatcherExecutor;

import com.gyf.barlibrary.ImmersionBar;
import com.cytavel.advertbundle.splash.AdvertFinishCallBack;
import com.cytavel.advertbundle.splash.AdvertPage;
import com.cytavel.android.component.logger.core.HiLogger;
import com.cytavel.atlas.UpRecordU;
import com.cytavel.atlas.application.task.MpaasAndFaceTask;
import com.cytavel.atlas.application.task.taskHub.StartupOptGrayTask;
import com.cytavel.atlas.business.portal.bottomtab.BottomTabServiceImpl;
import com.cytavel.atlas.business.portal.bottomtab.IPortalBottomDelegate;
import com.cytavel.atlas.business.portal.model.entity.DriverAbConfig;
import com.cytavel.atlas.business.portal.presenter.DisasterRecoveryManager;
import com.cytavel.atlas.business.portal.presenter.PortalPresenter;
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl;
import com.cytavel.atlas.business.portal.view.DisasterRecoveryView;
import com.cytavel.atlas.business.tab.TabMainFragment;
import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.atlas.utils.DriverAppNecessaryPermissionDelegate;
import com.cytavel.atlas.utils.ModuleHelper;
import com.cytavel.atlas.utils.PortalTraceFilter;
import com.cytavel.atlas.utils.UserConfigUtils;
import com.cytavel.atlas.utils.ViewTraceConfig;
import com.cytavel.bifrost.services.BiFrostServiceManager;
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog;
import com.cytavel.bundlelibrary.business.dialog.EasyBikePopWindow;
import com.cytavel.bundlelibrary.util.SysUtils;
import com.cytavel.bundlelibrary.util.WebStarter;
import com.cytavel.hiubt.HiUBT;
import com.cytavel.hiubt.event.BaseUbtEvent;
import com.cytavel.hiubt.event.ClickButtonEvent;
import com.cytavel.hiubt.event.ExposeEvent;
import com.cytavel.hiubt.event.PageViewEvent;
import com.cytavel.hiubt.event.PageViewOutEvent;
import com.cytavel.majia.R;
import com.cytavel.platform.service.bottomtab.BottomDotStyle;
import com.cytavel.platform.service.mainpage.MainPageLifeCycleObserver;
import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.sp.SPHandle;
import com.cytavel.publicbundle.utils.DeviceUtil;
import com.cytavel.router.HelloRouter;
import com.cytavel.startup.util.TaskUbtBean;
import com.cytavel.startup.util.TaskUbtList;
import com.cytavel.ui.widget.HMUIToast;
import com.cytavel.vehicle.ui.loading.HMUILoading;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

public class PortalActivity extends androidx.appcompat.app.AppCompatActivity implements AdvertFinishCallBack,
        IPortalBottomDelegate, PortalPresenter.View {

    /**
     * Shared by all four UBT helpers, so the page view, expose, click and page-out events for the
     * permission explain dialog carry the same keys.
     */
    private static String pageCategory = "platform";
    private static String pageId = "platform_HomeAuthExplain";
    private static String agreeButtonId = "platform_HomeAuthExplainAgree";
    /**
     * Key under which onCreate stores its duration string in the ViewTraceConfig timestamps map.
     */
    private static String createDurationKey = "portalOnCreateDuration";

    private PortalPresenter presenter;
    private EasyBikePopWindow popWindow;
    private FragmentManager fragmentManager;
    /**
     * Begun once in onCreate and committed in showPermissionDialog; a FragmentTransaction can be
     * committed only once, so that method expects a single call per instance.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Starts at zero, so the first back press is always more than 3000 ms after it and shows the
     * exit toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Created on the first agree click and shared by its worker thread and
     * onPermissionExplainConfirmed; a later agree click reuses the existing latch instead of
     * making a new one.
     */
    private CountDownLatch loadLatch;

    private DisasterRecoveryManager disasterRecoveryManager = new DisasterRecoveryManager();

    /**
     * Adds 0.5 and then rounds up, using the activity's density: 64 dp at density 3.0 gives
     * ceil(192.5) = 193 px.
     */
    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * scale + 0.5f);
    }

    @Override
    public void onPresenterReady() {
        // onPresenterReady and showProgress both run the same post-permission init, which ends in
        // presenter.onMainReady.
        onPostPermissionInit();
    }

    @Override
    public void showGuide() {
        showStartupPage();
        PortalTraceFilter.trace("5");
        View view = LayoutInflater.from(PortalActivity.this).inflate(R.layout.app_layout_agree_privacy, null);
        // Screen width comes from the system display metrics, while dpToPx uses the activity's
        // resources; at 1080 px and density 3.0 the dialog is 1080 - 193 = 887 px wide.
        long screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        EasyBikeDialog dialog = new EasyBikeDialog.Builder(PortalActivity.this)
                .setCancelable(false)
                .setView(view)
                .build();
        dialog.setWidth((int) (screenWidth - dpToPx(64)));
        dialog.setCancelable(false);
        dialog.show();
        view.findViewById(R.id.finish_tv).setOnClickListener(new View.OnClickListener() {
            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(final View v) {
                // Each listener holds its own DoubleTapCheck; a rejected tap returns before any
                // dialog or task work starts.
                if (!doubleTapCheck.allowClick()) {
                    return;
                }
                final HMUILoading.Builder builder = new HMUILoading.Builder(PortalActivity.this);
                builder.withCancelable(false);
                builder.withWord("加载中");
                final HMUILoading loading = builder.build();
                // Released once MpaasAndFaceTask has finished
                if (loadLatch == null) {
                    loadLatch = new CountDownLatch(1);
                }
                MpaasAndFaceTask mpaasTask = new MpaasAndFaceTask();
                presenter.enableUbt();
                presenter.onPrivacyAgreed();
                loading.show();
                // The callback counts loadLatch down; the worker below and
                // onPermissionExplainConfirmed both wait on it.
                mpaasTask.setCountDown(() -> {
                    if (loadLatch != null) {
                        loadLatch.countDown();
                    }
                }).runOn().submit(() -> mpaasTask.run());

                presenter.runThirdPartyAuth();

                // The consent dialog closes and the first-launch flag is cleared right away, while
                // the loading view stays up until the worker sees the latch released.
                dialog.dismiss();
                UserConfigUtils.setFirstLaunch(PortalActivity.this, false);
                // Waiting on an executor thread keeps the main thread free to draw the loading
                // view; if the task never counts down, this await does not return.
                DispatcherExecutor.getExecutor().submit(() -> {

                    try {
                        // An interrupt is printed and the flow still continues to the main-thread
                        // post.
                        loadLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Views and the presenter are touched on the main thread, so the follow-up is
                    // posted to the main Looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished or been destroyed while the worker
                            // waited, so the dialog and presenter are left alone then.
                            if (isFinishing() || presenter == null) {
                                return;
                            }
                            if (loading != null) {
                                loading.dismiss();
                            }
                            // Control passes to the presenter through onPermissionRefused, the
                            // same call onPermissionExplainConfirmed makes.
                            presenter.onPermissionRefused();
                        }
                    });
                });
            }
        });
        view.findViewById(R.id.refuse_tv).setOnClickListener(new View.OnClickListener() {
            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(final View v) {
                if (!doubleTapCheck.allowClick()) {
                    return;
                }
                // Refusal opens a second dialog rather than closing the app.
                dialog.dismiss();
                showPrivacyNextDialog();
            }
        });
        view.findViewById(R.id.privacy_name_tv).setOnClickListener(v -> openActivityPage(v));
    }

    /**
     * Called from the explain dialog's button; if an agree click created loadLatch and the task
     * has not finished, the calling thread waits here until it does, otherwise it proceeds at
     * once.
     */
    private void onPermissionExplainConfirmed(EasyBikeDialog dialog, View v) {
        try {
            if (loadLatch != null) {
                loadLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        UserConfigUtils.setFirstLaunch(PortalActivity.this, false);
        presenter.onPermissionRefused();
        // UBT埋点
        trackAgreeClick();
        trackPageViewOut();
    }

    /**
     * Opens the policy page in an external viewer through ACTION_VIEW; if starting it throws, for
     * example with no app to handle it, the same page opens through WebStarter instead.
     */
    private void openActivityPage(View v) {
        try {
            //用一个Intent指向该连接
            Intent intent=new Intent();
            //在Intent中设置一个动作
            intent.setAction(Intent.ACTION_VIEW);
            //将网络地址转为URI
            //将URI放入Intent
            intent.setData(Uri.parse("https://m.portal.example/h5-activity/latest/activity20210616043317185072.html"));
            //启动Intent
            v.getContext().startActivity(intent);
        } catch (Exception e) {
            WebStarter.with(PortalActivity.this).setUrl("https://m.portal.example/h5-activity/latest/activity20210616043317185072.html").start();
        }
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showProgress(boolean show) {
        // The show flag is not read; every call runs the post-permission init.
        onPostPermissionInit();
    }

    @Override
    public void onBottomDotUpdated(String key, int counter, BottomDotStyle style) {

    }

    @Override
    public void showLaunchProgress() {

    }

    @Override
    public void showStartupPage() {
        // AdvertPage is given the content view to attach to and reports completion through
        // onAdvertFinish.
        AdvertPage.INSTANCE.loadAdvert(this, findViewById(android.R.id.content));
        AdvertPage.startWorker();
    }

    @Override
    public void onAdvertFinish() {
        // The splash root may already be gone, so it is removed from its parent only when found.
        View splash = findViewById(R.id.adSplashRoot);
        if (splash != null) ((ViewGroup) splash.getParent()).removeView(splash);
    }

    @Override
    public void openHome() {
        // Shows the permission explain dialog and logs its page view and agree exposure; the
        // tv_know button leads to onPermissionExplainConfirmed.
        View view = LayoutInflater.from(PortalActivity.this).inflate(R.layout.app_layout_permission_explain, null);
        long screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        EasyBikeDialog dialog = new EasyBikeDialog.Builder(PortalActivity.this)
                .setCancelable(false)
                .setView(view)
                .build();
        dialog.setWidth((int) (screenWidth - dpToPx(56)));
        dialog.setCancelable(false);
        dialog.show();
        // UBT埋点
        trackPageView();
        trackExposeAgree();
        view.findViewById(R.id.tv_know).setOnClickListener(v -> onPermissionExplainConfirmed(dialog, v));
    }

    @Override
    public void showNotice(final String notice) {
        HMUIToast.toast(PortalActivity.this, getString(R.string.app_str_protocol_tips));
    }

    @Override
    public void showDriverAbConfig(final DriverAbConfig driverAbConfig) {

    }

    @Override
    public void onLoggedOut() {

    }

    @Override
    public void showPermissionDialog() {
        // Nothing is committed once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        BiFrostServiceManager.initKeepAlive(this);
        // The tab load start and end times bracket only the replace and commit calls; a commit is
        // scheduled, so the fragment itself is attached later.
        UpRecordU.tabLoadStartTime = System.currentTimeMillis();
        fragmentTransaction.replace(R.id.contentContainerNew, TabMainFragment.Companion.newInstance());
        fragmentTransaction.commitAllowingStateLoss();
        UpRecordU.tabLoadEndTime = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set true in onCreate and cleared on the first focus gain, so the crash check in
     * onWindowFocusChanged runs once per created instance.
     */
    private Boolean firstWindowFocus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstWindowFocus = true;
        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // layout.
        setTheme(R.style.AppTheme_NoTitleActivity);

        // Taken before super.onCreate, so the recorded duration covers super.onCreate and
        // setContentView.
        UpRecordU.portalCreateTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protal_activity_layout);

        String duration = String.valueOf(System.currentTimeMillis() - UpRecordU.portalCreateTime);
        ViewTraceConfig.INSTANCE.getTimestamps().put(createDurationKey, duration);
        ViewTraceConfig.INSTANCE.recordTimestamp(ViewTraceConfig.PORTAL_INIT_TIMESTAMP);

        recordCreateDuration(duration);

        initImmersionBar();

        // The transaction is begun before the presenter exists, so it is ready when
        // showPermissionDialog commits it.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        initPresenter();
        // A launch intent with scanQR set opens the scan page at once.
        handleScanIntent(getIntent());
    }

    /**
     * Appends V2 to the metric name when the annotation service loader preference is on (default
     * false), so PortalOnCreate becomes PortalOnCreateV2; exceptions are printed and kept out of
     * onCreate.
     */
    private void recordCreateDuration(String duration) {
        try {
            boolean annotationServiceLoader = SPHandle.getInstance(getApplication()).getBoolean(
                    StartupOptGrayTask.Companion.getAnnotationServiceLoaderKey(),
                    false
            );

            String taskName = "PortalOnCreate".concat(annotationServiceLoader ? "V2" : "");
            TaskUbtList.getInstance().addTaskUbt(taskName, duration, TaskUbtBean.TASK_PHASE_HOMEPAGE_START, "task");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and then nulled; the main-thread post in showGuide and the
        // lifecycle forwards check for null before using it.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        disasterRecoveryManager.release();
        ModuleHelper.INSTANCE.release();
        ImmersionBar.with(this).destroy();
        // Drops the singleton's reference to this activity, set in initPresenter.
        BottomTabServiceImpl.INSTANCE.setDelegate(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 3000 ms after the last toasted one toasts again; one within 3000
            // ms moves the task back without finishing: presses at 0 s and 2 s background the app,
            // at 0 s and 4 s show two toasts.
            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                HMUIToast.toast(this, getString(R.string.msg_exit_app));
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                moveTaskToBack(true);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // setIntent makes later getIntent calls return this intent rather than the launch one.
        setIntent(intent);
        handleScanIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        UpRecordU.portalResumeTime = System.currentTimeMillis();
    }

    // super is not called, so no instance state is saved
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("PortalActivity: onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HiLogger.info("fwc", "activity onWindowFocusChanged");
        // Launch time is reported on every focus change, gained or lost, with the flag passed
        // through.
        if (presenter != null) {
            presenter.reportLaunchTime(hasFocus);
        }

        if (hasFocus && firstWindowFocus) {
            firstWindowFocus = false;
            disasterRecoveryManager.checkCrash(this);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The activity's resources, which dpToPx reads, come from the context
        // SysUtils.createDensityContext returns.
        super.attachBaseContext(SysUtils.createDensityContext(context));
    }

    @Override
    public String getPageName() {
        return "";
    }

    /**
     * The presenter is told the main screen is ready only if one exists.
     */
    private void onPostPermissionInit() {
        onLaunchHook();
        initStartupTasks();
        if (presenter != null) {
            presenter.onMainReady();
        }
    }

    private void onLaunchHook() {
    }

    private void initStartupTasks() {
        initStub();
    }

    private void initStub() {
    }

    /**
     * Also called by onDisasterRecoverChoice; each call builds a new PortalPresenterImpl and hands
     * it the current intent.
     */
    void initPresenter() {
        presenter = new PortalPresenterImpl(this, this);
        presenter.handleIntent(getIntent());
        try {
            // Any exception here is swallowed; if it comes before setDelegate, the bottom tab
            // delegate stays unset.
            List<MainPageLifeCycleObserver> observers = HelloRouter.getServices(MainPageLifeCycleObserver.class);
            if (observers != null && !observers.isEmpty()) {
                for (MainPageLifeCycleObserver observer : observers) {
                    getLifecycle().addObserver(observer);
                }
            }
            BottomTabServiceImpl.INSTANCE.setDelegate(this);
        } catch (Exception e) {
        }
    }

    /**
     * Returns Unit to fit DisasterRecoveryView's Kotlin callback: true recovers through the
     * manager, false starts a fresh presenter.
     */
    private Unit onDisasterRecoverChoice(Boolean choice) {
        if (choice) {
            disasterRecoveryManager.recover(this);
        } else {
            initPresenter();
        }
        return null;
    }

    private void showDisasterRecoveryView() {
        DisasterRecoveryView view = new DisasterRecoveryView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = DeviceUtil.dp2px(this, 44.0F);
        view.setLayoutParams(params);
        view.displayCrashed();
        view.setOnClickRecover(this::onDisasterRecoverChoice);
    }

    private void handleScanIntent(Intent intent) {
        // Only intents with scanQR set open the scan page, forwarding adSource, which may be null;
        // routing failures are printed and ignored.
        if (intent.getBooleanExtra("scanQR", false)) {
            try {
                HelloRouter.build(this, "/platform/scan")
                        .putExtra("adSource", intent.getStringExtra("adSource"))
                        .start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Answers true for any permission in the necessary list, whatever the framework would say;
        // other permissions fall back to the framework.
        List<String> necessaryPermissions = DriverAppNecessaryPermissionDelegate.getNecessaryPermissions();
        if (necessaryPermissions != null && !necessaryPermissions.isEmpty() && necessaryPermissions.contains(permission)) {
            return true;
        }
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Agreeing here reopens showGuide, so the user can move back and forth between the two
     * dialogs; signing out finishes the activity.
     */
    private void showPrivacyNextDialog() {
        View view = LayoutInflater.from(PortalActivity.this).inflate(R.layout.app_layout_agree_privacy_next, null);
        long screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        EasyBikeDialog dialog = new EasyBikeDialog.Builder(PortalActivity.this)
                .setCancelable(false)
                .setView(view)
                .build();
        dialog.setWidth((int) (screenWidth - dpToPx(64)));
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.agreement_tv).setOnClickListener(new View.OnClickListener() {

            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(final View v) {
                if (!doubleTapCheck.allowClick()) {
                    return;
                }
                dialog.dismiss();
                showGuide();
            }
        });
        view.findViewById(R.id.sign_out_tv).setOnClickListener(new View.OnClickListener() {

            private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

            @Override
            public void onClick(final View v) {
                if (!doubleTapCheck.allowClick()) {
                    return;
                }
                dialog.dismiss();
                finish();
            }
        });

    }

    private void initImmersionBar() {
        try {
            // Dark status bar font is requested only on Android 6.0 and later, where light status
            // bar icons exist; older versions get just the transparent colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImmersionBar.with(this).statusBarColor(R.color.transparent)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true).init();
            } else {
                ImmersionBar.with(this).statusBarColor(R.color.transparent)
                        .fitsSystemWindows(true).init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void trackPageView() {
        trackUbtEvent(new PageViewEvent(pageCategory, pageId));
    }

    private void trackPageViewOut() {
        trackUbtEvent(new PageViewOutEvent(pageCategory, pageId));
    }

    private void trackAgreeClick() {
        trackUbtEvent(new ClickButtonEvent(pageCategory, pageId, agreeButtonId));
    }

    private void trackExposeAgree() {
        trackUbtEvent(new ExposeEvent(pageCategory, pageId, agreeButtonId, agreeButtonId, 1));
    }

    /**
     * Exceptions from HiUBT are printed here, so they do not reach the dialog flow that calls the
     * track helpers.
     */
    private void trackUbtEvent(BaseUbtEvent event) {
        try {
            HiUBT.getInstance().track(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
