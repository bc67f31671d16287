/*
 * String keys for the express switch, the start-to-end distance and the open-city version
 * settings.
 */
package com.cytavel.eco_middle_business.data.config.model

/**
 * 配置中心相关的key
 */
const val KEY_ECO_EXPRESS_SWITCH = "ecoExpressSwitch"
const val KEY_DISTANCE_START_END = "distanceOfStartToEnd"
const val KEY_OPEN_CITY_VERSION = "openCityVersion"
