package com.cytavel.atlas.config

import com.cytavel.routerprotocol.service.driverauth.services.BaseDriverAuthCommonMethodImpl

/** This app's share of the driver-auth bridge: it takes over none of the calls, so the module's own handling runs. */
class DriverAuthCommonMethodImplForAlnoVel : BaseDriverAuthCommonMethodImpl()
