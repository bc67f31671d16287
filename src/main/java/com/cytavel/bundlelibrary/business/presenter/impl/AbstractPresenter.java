package com.cytavel.bundlelibrary.business.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView;
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter;
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport;
import com.cytavel.networking.http.core.HiResponse;
import com.cytavel.networking.http.core.callback.ApiCallback;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;

import io.reactivex.subjects.CompletableSubject;

/**
 * Base of the presenters: keeps the screen's context and view, a coroutine scope that ends with
 * the presenter, and takes the gateway's failures for the view (it is the {@link ApiCallback}
 * presenters pass to await). Once {@link #onDestroy()} ran, or the host activity is destroyed,
 * {@link #isDestroy()} is true and failures no longer reach the view.
 */
public abstract class AbstractPresenter implements BasePresenter, ApiCallback {

    protected Context context;
    protected CoroutineSupport coroutine = new CoroutineSupport();
    private final ErrorMessageView view;
    private final CompletableSubject destroySignal = CompletableSubject.create();
    private boolean destroyed;

    public AbstractPresenter(Context context, ErrorMessageView view) {
        this.context = context;
        this.view = view;
    }

    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    @Override
    public boolean isDestroy() {
        if (destroyed) {
            return true;
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /**
     * Hides the view's loading indicator, when the view has one.
     */
    protected void hideLoadingView() {
        if (view instanceof LoadingView) {
            ((LoadingView) view).hideLoading();
        }
    }

    /**
     * Hides loading and shows the message as an error; an empty message shows nothing.
     */
    @Override
    public void onFailed(int code, String msg) {
        if (isDestroy()) {
            return;
        }
        hideLoadingView();
        if (view != null && !TextUtils.isEmpty(msg)) {
            view.showError(msg);
        }
    }

    @Override
    public void onCanceled() {
        if (!isDestroy()) {
            hideLoadingView();
        }
    }

    /**
     * A page that needs no login only stops loading; {@link AbstractMustLoginPresenter} logs out.
     */
    @Override
    public void notLoginOrTokenInvalidError() {
        onCanceled();
    }

    /**
     * A gateway failure: the token code goes to {@link #notLoginOrTokenInvalidError()}, any other
     * to {@link #onFailed(int, String)}.
     */
    public void onApiFailed(int code, String msg) {
        if (code == HiResponse.CODE_TOKEN_INVALID) {
            notLoginOrTokenInvalidError();
        } else {
            onFailed(code, msg);
        }
    }

    /**
     * Disposes the stream when this presenter is destroyed.
     */
    protected <T> AutoDisposeConverter<T> autoDispose() {
        return AutoDispose.autoDisposable(() -> destroySignal);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        coroutine.cancel();
        destroySignal.onComplete();
    }

    @Override
    public void onLowMemory() {
    }

    /** Logged in means the stored user token is neither null nor empty. */
    protected boolean isLogin() {
        return !TextUtils.isEmpty(com.cytavel.dbbundle.accessor.DBAccessor.getInstance().getUserAccessor().getToken());
    }
}
