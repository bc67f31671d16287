// Stand-in for the AndPermission runtime-permission library (com.yanzhenjie.permission), which no registry serves.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
