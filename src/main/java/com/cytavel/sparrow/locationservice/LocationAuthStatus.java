/*
 * Integer codes for location permission state, passed to callers through the location service's
 * callbacks.
 */
package com.cytavel.sparrow.locationservice;

interface LocationAuthStatus {
    //未请求的状态
    public static final int NotDetermined = 0;
    //授权允许
    public static final int Allowed = 1;
    //拒绝授权
    public static final int Denied = 2;
    //未知
    public static final int Unknown = 3;
}
