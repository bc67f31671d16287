/*
 * Exposes a "compass" gateway service whose methods drive the shared template manager. load
 * prepares the template for a business and event key and reports its compassData through the
 * callback, or an empty string on failure. show wraps a compassData string passed in as a
 * parameter into a template model and displays the created view. load and show share no state
 * here. setIgnoreAntiTired turns off the manager's checkEnabled flag.
 */
package com.rentatix.sinan.sparrow

import android.os.Handler

import com.cytavel.publicbundle.logger.Logger
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.rentatix.sinan.engine.SNException
import com.rentatix.sinan.engine.SNTemplateLifeCycleListener
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateModelWrapper
import com.rentatix.sinan.engine.TemplatePrepareResult
import com.rentatix.sinan.engine.TemplateView

@SparrowService("compass")
class CompassSparrowService : BaseSparrowService() {
    /**
     * 触发prepare
     */
    @SparrowMethod("load")
    fun load(serviceEntity: ServiceEntity) {
        // A missing or non-String parameter becomes an empty string through the safe cast.
        val business = serviceEntity.params["business"] as? String ?: ""
        val event = serviceEntity.params["eventKey"] as? String ?: ""
        val activity = serviceEntity.activity
        // The no-argument Handler binds to the calling thread's Looper, so load must run on a
        // thread that has one.
        val handler = Handler()
        // 触发准备方法，准备对应业务的模板
        SNTemplateManager.instance.prepareTemplate(activity, business, event,
            object : SNTemplateLifeCycleListener() {
                /**
                 * 模板加载失败
                 */
                override fun onPrepareFailed(result: TemplatePrepareResult) {
                    // Only the failure path is posted back to the calling thread; onTemplateReady
                    // invokes the callback directly on whatever thread the listener runs on.
                    handler.post {
                        serviceEntity.callback.onCallback("")
                        Logger.e("load error: \t ${result.errorCode} , \t msg ${result.errorMsg}")
                    }
                }

                /**
                 * 模板view创建完成
                 */
                override fun onTemplateViewAttached(templateView: TemplateView) {

                }

                /**
                 * 模板准备就绪
                 */
                override fun onTemplateReady(templateModel: TemplateModelWrapper): Boolean {
                    serviceEntity.callback.onCallback(templateModel.compassData)
                    return false
                }
            })

    }

    /**
     * 关闭反打扰校验
     */
    @SparrowMethod("setIgnoreAntiTired")
    fun setIgnoreAntiTired(serviceEntity: ServiceEntity) {
        // The flag lives on the shared singleton, so it stays false for every later call, and
        // nothing in this service sets it back.
        SNTemplateManager.instance.checkEnabled = false
    }

    /**
     * 根据数据展示视图
     */
    @Throws(SNException::class)
    @SparrowMethod("show")
    fun show(serviceEntity: ServiceEntity) {
        val business = serviceEntity.params["business"] as? String
        val event = serviceEntity.params["eventKey"] as? String
        // A missing compassData still builds a model, from an empty string.
        val compassData = serviceEntity.params["compassData"] as? String ?: ""
        val activity = serviceEntity.activity
        val templateModel = TemplateModelWrapper(compassData)
        SNTemplateManager.instance.createTemplateView(activity, templateModel).show()
        // Reached only if createTemplateView and show return normally; a thrown SNException
        // propagates and the callback is never invoked.
        serviceEntity.callback.onCallback(true)
    }

}
