package com.cytavel.taskcenter

import android.content.Context
import com.cytavel.taskcenter.loader.container.ContainerTaskLoaderImpl
import com.cytavel.taskcenter.loader.container.IContainerTaskLoader
import com.cytavel.taskcenter.loader.container.listener.IContainerLoaderListener

object TaskCenter {
    /** A loader for a task card; it queries when load or start is called and ends with its context's lifecycle. */
    fun load(context: Context, params: TaskParams, listener: IContainerLoaderListener?): IContainerTaskLoader =
        ContainerTaskLoaderImpl(context, params, listener)
}
