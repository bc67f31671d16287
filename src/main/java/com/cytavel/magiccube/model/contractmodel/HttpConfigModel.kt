/*
 * Holds raw HTTP request settings as strings and turns them into a template result through
 * fromTemplate. That method parses the module, the loading flag and both toasts through the given
 * template. It converts the auto-refresh value to a boolean. It copies the success expression and
 * the sync map over without parsing them.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.v2.template.config.HttpConfigTemplateResult

/**
 * @Description: 魔方模型
 */
open class HttpConfigModel {

    /**
     * 业务模块
     */
    var aModule: String? = null
    /**
     * 是否自动刷新
     */
    var autoRefresh: String? = null
    /**
     * 是否显示loading
     */
    var showLoading: String? = null
    /**
     * 需要同步刷新的数据
     */
    var syncDatas: HashMap<String, Any>? = null
    /**
     * 表达式
     */
    var succJudge: String? = null

    /**
     * 成功toast
     */
    var succToast: String? = null
    /**
     * 失败toast
     */
    var failToast: String? = null

    override fun toString(): String {
        return "HttpConfigModel(aModule=$aModule, autoRefresh=$autoRefresh, showLoading=$showLoading, syncDatas=$syncDatas, succJudge=$succJudge, succToast=$succToast, failToast=$failToast)"
    }

    companion object {
        /**
         * A null model yields a fresh result with only its default values, since every assignment
         * sits inside the let block.
         */
        fun fromTemplate(template: Template, httpConfigModel: HttpConfigModel?): HttpConfigTemplateResult {
            val httpConfigTemplateResult = HttpConfigTemplateResult()
            httpConfigModel?.let {
                // 业务编号
                httpConfigTemplateResult.aModule = template.parse(it.aModule).asString()
                // 是否自动刷新
                template.parse(it.autoRefresh).asBoolean()?.let {
                    // Overwrites the result's default only when the parsed value converts to a
                    // boolean; otherwise the default stays.
                    httpConfigTemplateResult.autoRefresh = it
                }
                // 是否显示loading
                httpConfigTemplateResult.showLoading = template.parse(it.showLoading).asString()
                // 成功toast
                httpConfigTemplateResult.sToast = template.parse(it.succToast).asString()
                // 失败toast
                httpConfigTemplateResult.fToast = template.parse(it.failToast).asString()
                // 成功判断表达式
                httpConfigTemplateResult.hasSuccessTemplate = it.succJudge
                // 同步刷新数据
                httpConfigTemplateResult.syncDataTemplate = it.syncDatas
            }
            return httpConfigTemplateResult
        }
    }
}
