package com.cytavel.platform.service.bottomtab

/** The driver side's bottom-tab service, as the router registers it; no caller asks it for anything yet. */
interface IDriverBottomTabHitService
