package com.cytavel.sparrow_gateway.bases;

/** Where a sparrow action's answer goes: its result, an error, or that no service has the method. */
public interface SparrowMethodCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
