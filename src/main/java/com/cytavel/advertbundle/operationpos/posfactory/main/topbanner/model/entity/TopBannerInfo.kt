/*
 * Holds one top banner entry: guid, title, picture, three Android icons and its link.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.topbanner.model.entity

class TopBannerInfo {
    var guid: String? = null
    var title: String? = null
    var posPicUrl: String? = null
    var androidIcon1: String? = null
    var androidIcon2: String? = null
    var androidIcon3: String? = null
    var url: String? = null
}
