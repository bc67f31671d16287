/*
 * Shared JSON key names that CityResult uses for its two city lists.
 */
package com.cytavel.eco_middle_business.data.config.model

/**
 * 开城相关的key
 */
const val ECO_KEY_CITY_OPEN = "taxiStartOpenCity"
const val ECO_KEY_CITY_NEED_CHECK = "taxiEndCityNeedCheck"
