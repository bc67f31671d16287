/*
 * Copies scene, sub-scene and page from TaskParams when built, and keeps TaskParams itself out of
 * the JSON body. The component type goes out as componentType and stays 0 (UNKNOWN's value) until
 * setComponentType runs.
 */
package com.cytavel.taskcenter.service.request

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.taskcenter.TaskParams
import org.codehaus.jackson.annotate.JsonIgnore
import org.codehaus.jackson.annotate.JsonProperty

/** The task query: which scene and page want a task component, and of which kind. */
@ActionValue("marketing.task.query")
class HBTaskRequest(@get:JsonIgnore internal val _taskParams: TaskParams) : BaseApiModel() {
    val sceneName: String = _taskParams.sceneName
    val subSceneName: String = _taskParams.subSceneName
    val pageId: String = _taskParams.pageId
    @JsonProperty("componentType")
    private var type: Int = 0

    fun setComponentType(type: Int) {
        this.type = type
    }

    fun componentTypeValue(): Int = type
}
