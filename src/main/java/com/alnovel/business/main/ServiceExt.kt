package com.alnovel.business.main

import com.cytavel.router.HelloRouter

/** The router's service of [clazz], or null when none is registered. */
fun <T> providerService(clazz: Class<T>): T? = HelloRouter.getService(clazz)
