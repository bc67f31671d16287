package com.cytavel.atlas.services

import com.cytavel.platform.service.bottomtab.IDriverBottomTabHitService

/** The app's registration of the driver bottom-tab service. */
class DriverBottomTabServiceImpl : IDriverBottomTabHitService
