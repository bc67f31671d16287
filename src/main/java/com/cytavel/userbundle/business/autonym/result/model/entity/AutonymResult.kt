package com.cytavel.userbundle.business.autonym.result.model.entity

/** The real-name check's failure cause. */
class AutonymResult {
    var cause: String? = null
}
