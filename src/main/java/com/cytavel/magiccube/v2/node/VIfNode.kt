/*
 * An m-if node; its update refreshes the template through updateIf instead of update.
 */
package com.cytavel.magiccube.v2.node

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

// m-if
class VIfNode : VNode {

    constructor(model: BaseViewModel, type: String) : super(model, type) {

    }

    override fun update() {
        template.updateIf()
    }

}
