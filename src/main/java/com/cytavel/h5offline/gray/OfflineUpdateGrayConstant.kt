package com.cytavel.h5offline.gray

/** Whether offline H5 packages update on the optimised path. */
object OfflineUpdateGrayConstant {
    @Volatile
    private var grayEnable = false

    @JvmStatic
    fun setGrayEnable(enable: Boolean) {
        grayEnable = enable
    }

    @JvmStatic
    fun isGrayEnable(): Boolean = grayEnable
}
