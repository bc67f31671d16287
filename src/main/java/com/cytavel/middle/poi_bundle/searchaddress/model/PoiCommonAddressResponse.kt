/*
 * The common-address answer: home, company and the starred list, any of which may be null.
 */
package com.cytavel.middle.poi_bundle.searchaddress.model

/** The user's saved common addresses. */
class PoiCommonAddressResponse {
    var homeAddress: PoiCommonAddressInfo? = null
    var companyAddress: PoiCommonAddressInfo? = null
    var collectedAddressList: ArrayList<PoiCommonAddressInfo>? = null
}
