package com.cytavel.routerprotocol.service.ebike.annotions

/** Marks a MopedProtocolConfig path as a registered moped route; each of [intercepts] is redirected to it. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MopedRouteRegiest(val intercepts: Array<String> = [])
