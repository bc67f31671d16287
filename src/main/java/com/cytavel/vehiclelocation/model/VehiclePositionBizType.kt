/*
 * User-type codes, PAX 1 and DRIVER 2; VehiclePositionFrequencyRequest defaults its userType to
 * PAX.
 */
package com.cytavel.vehiclelocation.model

class VehiclePositionBizType {
    companion object {
        //乘客
        const val PAX = 1

        //司机
        const val DRIVER = 2
    }

    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TYPE
}
