package com.cytavel.networking.http.core.callback;

/**
 * Where a gateway call's failures go: presenters and screens implement it and pass themselves to
 * await or {@link ApiObserver}. Nothing is delivered once {@link #isDestroy()} is true.
 */
public interface ApiCallback {
    boolean isDestroy();

    void onFailed(int code, String msg);

    void onCanceled();

    void notLoginOrTokenInvalidError();
}
