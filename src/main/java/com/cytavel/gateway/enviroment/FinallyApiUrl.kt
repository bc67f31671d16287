package com.cytavel.gateway.enviroment

import com.cytavel.gateway.EnvironmentManger

/** Where the gateway is when nothing is set: the stand-in backend's default port on this host. */
const val DEFAULT_GATEWAY_URL = "http://localhost:8380/"

/** The common gateway url, which takes every action no business url claims. */
fun getDefaultGatewayUrl(actionId: String?): String =
    EnvironmentManger.getInstance().setting(EnvironmentManger.KEY_GATEWAY_URL) ?: DEFAULT_GATEWAY_URL
