/* Stands in for AndPermission (com.yanzhenjie.permission), not served by Maven Central: what runs on grant or denial. */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
