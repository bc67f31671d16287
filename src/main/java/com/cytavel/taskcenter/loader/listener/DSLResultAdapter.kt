/*
 * Builds a TaskResultBean from a task entity's params, style link and style data on the first
 * request and returns that same instance after that.
 */
package com.cytavel.taskcenter.loader.listener

import com.cytavel.taskcenter.loader.model.TaskResultBean
import com.cytavel.taskcenter.service.response.HBTaskEntity

class DSLResultAdapter(private val entity: HBTaskEntity) : BaseResultAdapter() {

    private val resultBean : Lazy<TaskResultBean> = lazy {
        TaskResultBean(entity.reqInfo._taskParams).apply {
            styleUrl = entity.displayStyleLink
            styleData = entity.unionTaskGroup
        }
    }

    private fun getLazyResultBean() = resultBean.value

    override fun getResultBean(): TaskResultBean = getLazyResultBean()

}
