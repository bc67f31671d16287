/*
 * Describes a clicked widget's report fields; the implementation evaluates each one through the
 * template at every call, not once.
 */
package com.cytavel.magiccube.v2.click.report

import com.cytavel.magiccube.model.contractmodel.ReportModel
import com.cytavel.magiccube.v2.template.Template

/**
 * A clicked widget's report block, its values resolved against the card data.
 */
interface IReportAdapter {
    fun getBusInfo(): Any?
    fun getCid(): String?
    fun getEid(): String?
    fun getPid(): String?
    fun getButtonName(): String?

    class ReportAdapterImpl(private val report: ReportModel, private val template: Template) : IReportAdapter {
        // Only the string values of a map are evaluated, and numbers and other values pass
        // through; busInfo that is not a map comes back as stored.
        override fun getBusInfo(): Any? = (report.busInfo as? Map<*, *>)?.mapValues { (_, v) ->
            if (v is String) template.evaluate(v).value else v
        } ?: report.busInfo
        // Null when the expression yields null.
        override fun getCid(): String? = template.evaluate(report.cid).asString()
        override fun getEid(): String? = template.evaluate(report.eid).asString()
        override fun getPid(): String? = template.evaluate(report.pid).asString()
        override fun getButtonName(): String? = template.evaluate(report.buttonName).asString()
    }
}
