package com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.entity

/** A banner of the transit code scan page. */
class TransitCodeBean {
    var guid: String? = null
    var title: String? = null
    var posPicUrl: String? = null
    var url: String? = null
}
