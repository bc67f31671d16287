package com.cytavel.sparrow_invocation.exception

/** A sparrow service told when one of its methods failed: the method name and its params as sent. */
interface SparrowExceptionService {
    fun onException(method: String?, param: String?)
}
