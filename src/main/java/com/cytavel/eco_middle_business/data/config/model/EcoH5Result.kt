/*
 * Envelope holding a numeric type and an EcoH5Detail, which stays null when absent.
 */
package com.cytavel.eco_middle_business.data.config.model

class EcoH5Result {
    var type: Int? = 0

    var data: EcoH5Detail? = null
}
