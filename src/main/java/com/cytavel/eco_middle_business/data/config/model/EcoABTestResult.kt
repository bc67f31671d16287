package com.cytavel.eco_middle_business.data.config.model

import org.codehaus.jackson.annotate.JsonIgnoreProperties

//返回的结果集
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoABTestResult : ArrayList<EcoABTestMode>()
