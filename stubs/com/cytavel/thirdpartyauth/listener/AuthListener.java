// Stand-in for the third-party sign-in SDK wrapper (com.cytavel.thirdpartyauth), not rebuilt.
package com.cytavel.thirdpartyauth.listener;

/** How a third-party authorisation ended. */
public interface AuthListener<T> {

    void onSuccess(T data);

    void onFailed(String code, String msg);
}
