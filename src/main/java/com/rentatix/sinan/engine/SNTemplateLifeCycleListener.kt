package com.rentatix.sinan.engine

/**
 * Steps of SNTemplateManager.prepareTemplate.
 */
abstract class SNTemplateLifeCycleListener {
    open fun onPrepareFailed(result: TemplatePrepareResult) {}

    /** The template arrived; true when the listener takes it and no view is to be made. */
    open fun onTemplateReady(templateModel: TemplateModelWrapper): Boolean = false

    open fun onTemplateViewAttached(templateView: TemplateView) {}
}
