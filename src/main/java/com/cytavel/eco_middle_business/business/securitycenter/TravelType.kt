/*
 * Three integer travel-type constants; typeFirst is the emergency-contact default.
 */
package com.cytavel.eco_middle_business.business.securitycenter

object TravelType {
    const val typeFirst = 1
    const val typeSecond = 2
    const val typeThird = 3
}
