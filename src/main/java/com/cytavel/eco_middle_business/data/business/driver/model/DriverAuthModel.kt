/*
 * Driver business type codes, kept as string constants, one per service.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

/**
 * 当前要开通的业务类型
 */

const val DRIVER_TYPE_HITCH = "1"
const val DRIVER_TYPE_DELIVER = "2" //专送
const val DRIVER_TYPE_ECO_EXPRESS = "3" //经济型快车
