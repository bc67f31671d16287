/*
 * Base activity that ties a presenter, a ButterKnife unbinder and Umeng analytics to the activity
 * lifecycle, and implements the shared view contracts for loading dialogs, toasts and alert
 * dialogs. onCreate fixes the orientation, sets the layout from getContentView, runs init,
 * optionally tints the status bar and then notifies the presenter. A presenter set before or
 * during init therefore receives onCreate, but one set later does not. Each later lifecycle
 * callback is forwarded to the presenter when one is set, and onDestroy releases both the
 * presenter and the unbinder. The class also supplies a lifecycle registry that reports observer
 * registration off the main thread, scheme parameter helpers and AutoDispose converters for Rx
 * streams.
 */
package com.cytavel.bundlelibrary.business.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import butterknife.Unbinder;

import com.cytavel.android.component.logger.core.HiLogger;
import com.cytavel.atlas.utils.DoubleTapCheck;
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog;
import com.cytavel.bundlelibrary.business.presenter.common.BaseView;
import com.cytavel.bundlelibrary.business.presenter.common.CustomerAlertView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView;
import com.cytavel.bundlelibrary.business.presenter.common.MessageView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.bundlelibrary.util.OritentationUtils;
import com.cytavel.bundlelibrary.util.SysUtils;
import com.cytavel.dbbundle.accessor.DBAccessor;
import com.cytavel.majia.R;
import com.cytavel.router.utils.HelloUriParamsUtils;
import com.cytavel.support.router.utils.HelloSchemeUtils;
import com.cytavel.support.scheme.ISchemeSupport;
import com.cytavel.ui.app.dialog.HMUILoadingDialog;
import com.cytavel.ui.widget.HMUIToast;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.ubercab.autodispose.rxlifecycle.RxLifecycleInterop;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AbstractFragmentActivity
        implements BaseView, CustomerAlertView, ErrorMessageView, LoadingMessageView, LoadingView, MessageView, ISchemeSupport {

    /**
     * Created lazily on the first getLifecycle call and reused after that.
     */
    private MainThreadLifecycleRegistry baseActivityLifeCycle;

    /**
     * Current loading dialog; hideLoading dismisses and clears it only when it is showing at that
     * moment.
     */
    private HMUILoadingDialog loadingDialog;
    /**
     * Holds the type 1 alert so that a second type 1 request is dropped while the first is still
     * visible.
     */
    private EasyBikeDialog baseDilaog;
    /**
     * Set by subclasses through setPresenter; cleared in onDestroy after its onDestroy call, so no
     * later callback reaches it.
     */
    private BasePresenter _presenter;
    private Unbinder unbinder;
    /**
     * Set in onDestroy; the dialog code checks it to skip show() once the activity is destroyed.
     */
    private boolean isDestroyed;

    /**
     * LifecycleRegistry that logs an error when observers are added off the main thread.
     */
    class MainThreadLifecycleRegistry extends LifecycleRegistry {

        public MainThreadLifecycleRegistry(@NonNull LifecycleOwner provider) {
            super(provider);
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Compares the calling thread's looper with the main looper. A mismatch is only
            // logged, and the observer is still added.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                HiLogger.e("BaseActivity", "Method addObserver must be called on the main thread");
            }
            super.addObserver(observer);
        }
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    public void setPresenter(BasePresenter presenter) {
        _presenter = presenter;
    }

    /**
     * Wraps the base context unless the system font size should be used.
     * @param context
     */
    @Override
    protected void attachBaseContext(Context context) {
        // useSystemFontSize defaults to false, so the density-adjusted context from SysUtils is
        // used unless a subclass overrides it.
        super.attachBaseContext(!useSystemFontSize() ? SysUtils.createDensityContext(context) : context);
    }

    @Override
    public boolean isFromScheme(Intent intent) {
        return HelloSchemeUtils.isFromScheme(intent);
    }

    @Override
    public boolean getSchemeBooleanParam(Intent intent, String key, boolean defaultValue) {
        return HelloUriParamsUtils.getBooleanParam(intent, key, defaultValue);
    }

    @Override
    public String getSchemeParam(Intent intent, String key) {
        return HelloUriParamsUtils.getParam(intent, key);
    }

    protected boolean isLogin() {
        // A null or empty stored token counts as logged out.
        return !TextUtils.isEmpty(DBAccessor.getInstance().getUserAccessor().getToken());
    }

    /**
     * Defaults to true, which makes finish suppress the exit animation.
     */
    public boolean hasTransition() {
        return true;
    }

    protected boolean useSystemFontSize() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is adjusted before super.onCreate and before the layout is set.
        OritentationUtils.fixOrientation(this);
        super.onCreate(savedInstanceState);
        int layoutId = getContentView();
        // A layout id of 0 or less skips setContentView, so a subclass can build its content
        // itself in init.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // init runs after the layout is set, so views can be looked up there; BaseBackActivity
        // finds its top bar this way.
        init();
        if (isTintStatusBar()) {
            tintStatusBar();
        }

        if (_presenter != null) {
            _presenter.onCreate();
        }
    }

    protected boolean isTintStatusBar() {
        return false;
    }

    private void tintStatusBar() {
        try {
            // Status bar changes are made only on API 23 and above; on older versions nothing
            // changes. Any exception is printed and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(Integer.MIN_VALUE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_W));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (_presenter != null) {
            _presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (_presenter != null) {
            _presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A visible loading dialog is dismissed when the activity stops, before the presenter's
        // onStop runs.
        hideLoading();
        if (_presenter != null) {
            _presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (_presenter != null) {
            _presenter.onDestroy();
            _presenter = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (_presenter != null) {
            _presenter.onLowMemory();
        }
    }

    /**
     * Hook called from onCreate after setContentView and before the presenter's onCreate; empty
     * here.
     */
    protected void init() {

    }

    @Override
    public void finish() {
        // overridePendingTransition(0, 0) is called right after super.finish, which is where
        // Android applies it to the closing animation.
        super.finish();
        if (hasTransition()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void showLoading() {
        showLoading(getString(R.string.loading_msg));
    }

    @Override
    public void showLoading(String msg) {
        // Does nothing while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // If a dialog is already showing, show() is called on it again and msg is ignored.
        // Otherwise a new cancelable dialog with msg as its tip is built and stored. The destroyed
        // check skips only the show call.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (isDestroyed) {
                return;
            }
            loadingDialog.show();
        } else {
            HMUILoadingDialog.Builder builder = new HMUILoadingDialog.Builder(this);
            builder.setTipWord(msg);
            loadingDialog = builder.create();
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setCancelable(true);
            if (isDestroyed) {
                return;
            }
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dropping the reference makes the next showLoading build a fresh dialog with the new
            // message.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showError(String errorMessage) {
        toast(errorMessage);
    }

    @Override
    public void showMessage(String message) {
        toast(message);
    }

    @Override
    public void showAlert(int type, CharSequence title, CharSequence message, String okText,
                          String cancelText, final CustomerAlertView.OnConfirmListener confirmListener, final CustomerAlertView.OnCancelListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        // Delegates with a null dismiss listener; the finishing check is repeated in the other
        // overload.
        showAlert(type, title, message, okText, cancelText, confirmListener, cancelListener, null);
    }

    @Override
    public void showAlert(int type, CharSequence title, CharSequence message, String okText, String cancelText, final CustomerAlertView.OnConfirmListener confirmListener, final CustomerAlertView.OnCancelListener cancelListener, final CustomerAlertView.OnDismissListener listener) {
        if (isFinishing()) {
            return;
        }
        EasyBikeDialog.Builder builder = new EasyBikeDialog.Builder(this);
        builder.setTitle(title);
        // An empty message, OK text or cancel text leaves out the message or that button; the
        // title is set as given.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

                // Each button has its own DoubleTapCheck, so isValidClick filters rapid repeat
                // clicks before the listener runs. A null listener means a click triggers no
                // callback.
                private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!doubleTapCheck.isValidClick()) return;
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {

                private final DoubleTapCheck doubleTapCheck = new DoubleTapCheck();

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!doubleTapCheck.isValidClick()) return;
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
        }

        // Type 1 reuses a single dialog and is not shown again while it is visible.
        if (type == 1) {
            // When the earlier type 1 dialog is still showing, this request returns and the
            // builder and its buttons are discarded.
            if (baseDilaog != null && baseDilaog.isShowing()) {
                return;
            }
            baseDilaog = builder.create();
            if (listener != null) {
                baseDilaog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                });
            }
            baseDilaog.show();
        } else {
            // Every other type creates an independent dialog each time, so several can be visible
            // at once.
            EasyBikeDialog dialog = builder.create();
            if (listener != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    /**
     * 获取activity主View,基本都是布局id
     *
     * @return 布局id
     */
    protected abstract int getContentView();

    /**
     * 弹出Toast
     *
     * @param resId
     */
    protected void toast(int resId) {
        // Only finishing is checked here; toast(String) also checks whether the activity is
        // destroyed.
        if (isFinishing()) {
            return;
        }
        toast(getString(resId));
    }

    protected void toast(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Null or empty messages are dropped, so showError and showMessage with no text show
        // nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Any failure from the toast call is printed and swallowed.
        try {
            HMUIToast.toast(this, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置窗口内容转场动画
     */
    protected void setupWindowAnimations() {
        // On API 21 and above, the same transition is used for reenter, return and exit. Older
        // versions only suppress the pending animation. Subclasses call this themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Visibility transition = getWindowTransition();
            getWindow().setReenterTransition(transition);
            getWindow().setReturnTransition(transition);
            getWindow().setExitTransition(transition);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 窗口转场动画,可重载
     *
     * @return
     */
    protected Visibility getWindowTransition() {
        // The default transition slides views in from the start edge; MODE_IN applies it only to
        // views that appear.
        Slide slide = new Slide();
        slide.setMode(Slide.MODE_IN);
        slide.setSlideEdge(Gravity.START);
        return slide;
    }

    /**
     * 绑定lifecycle
     *
     * @param <T>
     * @return
     */
    protected <T> AutoDisposeConverter<T> autoDispose() {
        // Streams converted with this are disposed according to a lifecycle provider built from
        // this activity.
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(AndroidLifecycle.createLifecycleProvider(this)));
    }

    /**
     * 绑定lifecycle,在指定事件时解除
     *
     * @param <T>
     * @return
     */
    protected <T> AutoDisposeConverter<T> autoDisposeOn(Lifecycle.Event event) {
        // Unlike autoDispose, streams are disposed when the given lifecycle event occurs.
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(AndroidLifecycle.createLifecycleProvider(this), event));
    }


    @Deprecated
    protected <T extends View> T $(int resId) {
        // Same as findViewById, with the view type inferred from the caller.
        return super.findViewById(resId);
    }

    @Deprecated
    protected <T extends View> T $(final View view, int id) {
        return view.findViewById(id);
    }


    /**
     * 获取LifecycleRegistry
     *
     * @return
     */
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // After the first call, every call returns the same registry.
        if (baseActivityLifeCycle == null) {
            baseActivityLifeCycle = new MainThreadLifecycleRegistry(this);
        }
        return baseActivityLifeCycle;
    }
}
