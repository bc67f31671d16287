package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/** Asks for the eco business's common config (EcoConfigResult). */
@ActionValue("taxi.common.config")
class EcoConfigRequest : EcoApiModel()
