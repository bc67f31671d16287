package com.cytavel.android.moped.middle.api.net.nets

/** What the host hands IMopedNet.init about its network; the gateway client needs nothing from it. */
interface MopedNetProvider
