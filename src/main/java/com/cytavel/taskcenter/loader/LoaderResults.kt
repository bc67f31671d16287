package com.cytavel.taskcenter.loader

import com.cytavel.taskcenter.service.response.HBTaskEntity

interface IOnLoaderListener {
    fun onLoadFailed(code: Int, message: String?)
    fun onLoadEnd()
}

/** A task query that answered with task data, and what the requester made of it. */
class SuccessResult<T> {
    lateinit var entity: HBTaskEntity
    var result: T? = null
}
