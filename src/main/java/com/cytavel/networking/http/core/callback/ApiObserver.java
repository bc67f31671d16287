package com.cytavel.networking.http.core.callback;

import com.cytavel.networking.http.core.HiResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives a gateway call's answer from an Observable: success to {@link #onApiSuccess}, a token
 * error to {@link #notLoginOrTokenInvalid}, anything else (a call with no answer too) to
 * {@link #onApiFailed}. Unless overridden, the last two go on to the callback given.
 */
public abstract class ApiObserver<T> implements Observer<HiResponse<T>> {
    private final ApiCallback callback;

    public ApiObserver() {
        this(null);
    }

    public ApiObserver(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(HiResponse<T> response) {
        if (callback != null && callback.isDestroy()) {
            return;
        }
        if (response.isSuccess()) {
            onApiSuccess(response.getData());
        } else if (response.isTokenError()) {
            notLoginOrTokenInvalid();
        } else {
            onApiFailed(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        onNext(HiResponse.<T>failure(e));
    }

    @Override
    public void onComplete() {
    }

    public void onApiSuccess(T data) {
    }

    public void onApiFailed(int code, String msg) {
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }

    public void notLoginOrTokenInvalid() {
        if (callback != null) {
            callback.notLoginOrTokenInvalidError();
        }
    }
}
