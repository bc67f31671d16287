package com.cytavel.sparrow_invocation.network;

/** Where a sparrow network call's result goes: a map with "code", "msg" and "data". */
public interface SparrowNetworkCallback {
    void onResult(Object result);
}
