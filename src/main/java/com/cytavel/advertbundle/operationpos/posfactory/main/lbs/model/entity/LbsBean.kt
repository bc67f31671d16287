/*
 * Holds one LBS icon entry: guid, title, icon pictures and the link it opens.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.lbs.model.entity

class LbsBean {
    var guid: String? = null
    var title: String? = null
    var icon: String? = null
    var androidIcon1: String? = null
    var androidIcon2: String? = null
    var androidIcon3: String? = null
    var url: String? = null
}
