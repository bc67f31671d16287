/*
 * What TaskCenter.load returns: load with params, start, or cancel the query.
 */
package com.cytavel.taskcenter.loader.container

import com.cytavel.taskcenter.TaskParams

interface IContainerTaskLoader {
    fun load(params: TaskParams)
    fun start()
    fun cancel()
}
