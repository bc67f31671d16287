/*
 * An m-for node; its update refreshes the template through updateFor instead of update.
 */
package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

// m-for
class VForNode : VNode {

    constructor(model: BaseViewModel, type: String) : super(model, type) {

    }

    override fun update() {
        template.updateFor()
    }

}
