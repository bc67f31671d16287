package com.cytavel.vehiclelocation.model

//公共定位上报
const val VEHICLE_ACTION_ECO_COMMON_POSITION = "taxi.driver.recordNoJoueryPosition"
//订单定位上报
const val VEHICLE_ACTION_ECO_ORDER_POSITION = "taxi.driver.recordPosition"
//HMM公共定位上报
const val VEHICLE_ACTION_HITCH_COMMON_POSITION ="hitch.driver.recordNoJoueryPosition"
//HMM订单定位上报
const val VEHICLE_ACTION_HITCH_ORDER_POSITION ="hitch.driver.recordPosition"
