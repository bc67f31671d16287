/*
 * Holds the task params plus an optional style URL, optional style data and a component type that
 * starts as UNKNOWN.
 */
package com.cytavel.taskcenter.loader.model

import com.cytavel.taskcenter.TaskParams
import com.cytavel.taskcenter.ext.ComponentType

class TaskResultBean(
        val params: TaskParams
) {
    var styleUrl: String? = null
    var styleData: Map<String, Any?>? = null
    var componentType: ComponentType = ComponentType.UNKNOWN
}
