/*
 * Holds a task's request, which must be set before it is read, plus optional display data.
 */
package com.cytavel.taskcenter.service.response

import com.cytavel.taskcenter.service.request.HBTaskRequest

/**
 * Desc: 任务逻辑实体
 */
class HBTaskEntity {
    internal lateinit var reqInfo: HBTaskRequest
    var displayStyleLink: String? = null
    var unionTaskGroup: Map<String, Any?>? = null
}
