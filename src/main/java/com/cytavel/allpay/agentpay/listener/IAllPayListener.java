package com.cytavel.allpay.agentpay.listener;

/** A pay module's outcome. */
public interface IAllPayListener {
    void onSuccess(String message);

    void onFailed(int code, String message);
}
