package com.cytavel.library.lego.engine

interface LegoCallback {

    /**
     * 初始化
     */
    fun onLoadStart()

    /**
     * 请求数据出错回调
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    fun onError(errorCode: Int, errorMessage: String?)

    /**
     * 渲染完成回调
     */
    fun onRendered()

    /**
     * 请求结束回调
     */
    fun onFinish()

    /**
     * 请求成功并解析数据完成后回调
     */
    fun onDataReady()

}
