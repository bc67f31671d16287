package com.cytavel.vehicle.configdata.model.entity

/** The vehicle businesses' main config, one part per business: hitch, taxi (eco) and delivery (express). */
class VehicleConfigInfo(
    var configInfo: MainConfigInfo? = null,
    var taxiConfig: EcoConfigInfo? = null,
    var deliverConfigInfo: ExpressConfigInfo? = null
)

/** The hitch business's part of the vehicle config; its settings are read by the hitch screens. */
class MainConfigInfo

/** The taxi (eco) business's part of the vehicle config. */
class EcoConfigInfo

/** The delivery (express) business's part of the vehicle config. */
class ExpressConfigInfo
