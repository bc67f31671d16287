package com.cytavel.library.lego.engine.support

/**
 * 模块性能统计接口
 */
interface IModulePerformance {

    /**
     * 数据开始加载
     */
    fun onLoadStart()

    /**
     * 数据加载失败
     */
    fun onLoadError(ex: Exception)

    /**
     * 数据结束加载
     */
    fun onLoadEnd()

    /**
     * 渲染出错
     */
    fun onRenderError(ex: Exception)

    /**
     * 渲染开始
     */
    fun onRenderStart()

    /**
     * 渲染结束
     */
    fun onRenderEnd()

    /**
     * 页面销毁
     */
    fun onDestroy()

    /**
     * 页面稳定期(前后台切换、转屏)
     */
    fun onPause()
}
