package com.cytavel.bifrost.services

/** Told once the H5 container has finished starting, successfully or not. */
interface IBifrostInitCallback {
    fun initFinish(isSuccess: Boolean, message: String)
}
