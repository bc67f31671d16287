/*
 * Holds a node's style block as text. BaseWidget evaluates each value with the template before
 * applying it.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

class StyleViewModel {
    @StringProperty var backgroundColor: String? = null
    @StringProperty var borderColor: String? = null
    @StringProperty var borderWidth: String? = null
    @StringProperty var borderRadius: String? = null
    @StringProperty var opacity: String? = null
}
