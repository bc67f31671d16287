/*
 * Holds process-wide initialization flags, marked volatile so that writes are visible across
 * threads.
 */
package com.cytavel.spdbpay;

public class SPDBPayConstant {
    /**
     * 是否已经初始化
     */
    public static volatile boolean isInitialized = false;

    public static volatile boolean hasInit;
}
