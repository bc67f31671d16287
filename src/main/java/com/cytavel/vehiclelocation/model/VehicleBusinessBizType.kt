/*
 * Product-type codes, ECO 2 and HITCH 1, used as productType in the report and frequency requests.
 */
package com.cytavel.vehiclelocation.model

class VehicleBusinessBizType {
    companion object {
        //ECO
        const val ECO = 2

        //HMM
        const val HITCH = 1
    }

    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TYPE
}
