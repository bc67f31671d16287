package com.cytavel.eco_middle_business.util

import com.cytavel.publicbundle.utils.JsonUtils

/** This value as JSON text (publicbundle's JsonUtils). */
fun Any?.toJson(): String? = JsonUtils.toJson(this)
