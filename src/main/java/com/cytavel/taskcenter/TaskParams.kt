/*
 * Holds a scene name, a page id and a sub-scene name for a task query. Instances come only from
 * Builder, whose chained with-methods each return the builder, and any field left unset stays an
 * empty string.
 */
package com.cytavel.taskcenter

/**
 * The constructor is private, so build() is the only way to create an instance.
 */
class TaskParams private constructor(builder: Builder) {
    var sceneName: String
    var pageId: String
    var subSceneName: String

    /**
     * Values are copied when build() runs, so later changes to the builder do not reach an
     * instance that was already built.
     */
    init {
        sceneName = builder.sceneName
        pageId = builder.pageId
        subSceneName = builder.subSceneName
    }

    class Builder {
        var sceneName: String = ""
        var pageId: String = ""

        var subSceneName: String = ""

        fun withSceneName(sceneName: String): Builder {
            this.sceneName = sceneName
            return this
        }

        fun build(): TaskParams {
            return TaskParams(this)
        }

        fun withPageId(pageId: String): Builder {
            this.pageId = pageId
            return this
        }

        fun withSubSceneName(subSceneName: String): Builder {
            this.subSceneName = subSceneName
            return this
        }
    }
}
