/* Stands in for AndPermission's RequestExecutor (com.yanzhenjie:permission): goes on with, or drops, a request. */
package com.yanzhenjie.permission

interface RequestExecutor {
    fun execute()
    fun cancel()
}
