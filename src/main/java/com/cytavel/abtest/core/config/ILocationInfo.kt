package com.cytavel.abtest.core.config

/** Where the user is, for experiments targeted by city. */
interface ILocationInfo {
    fun getCityCode(): String?
    fun getAdCode(): String?
}
