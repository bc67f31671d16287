package com.cytavel.eco_middle_business.data.config.model

/**
 *灰度的类型
 */
data class EcoABTestMode(var greyKey: String = "",
                         var greyResult: Boolean = true)
